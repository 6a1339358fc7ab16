/*
 * Rate-the-app prompt that asks for a star rating, sends high ratings to the Play Store and offers
 * an email feedback form for low ones. show() decides whether the dialog appears. It counts calls
 * in SharedPreferences and appears only once the count reaches promptThreshold and the interval
 * since the last prompt has passed; it then resets the count. A persistent "APP_RATER_DISABLED"
 * flag stops all later prompts. It is set after the store opens, after feedback is sent, or on any
 * low rating. onCreate builds the layout, scales text to the screen diagonal and reads optional
 * colour resources, with fixed defaults.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baseball.quiz.appgame.usa.R;

public class RaterDialog extends Dialog implements View.OnClickListener {

    TextView yesButton, noButton, messageView;
    LinearLayout buttonsLayout;
    RatingBar ratingBar;
    /**
     * One day in milliseconds. The constructor replaces it unless the rater is already disabled.
     */
    long promptIntervalMillis = 86400000;
    /**
     * Holds the threshold the caller passed, minus one; handleRating compares ratings against this
     * stored value.
     */
    public int positiveRatingThreshold = 4;
    String ratingQuestion = "How much do you like this app?", feedbackPrompt = "Tell us what you don't like and we will fix it!", sendFeedbackLabel = "Send feedback", cancelLabel = "Cancel",
            feedbackChooserTitle = "Send feedback Via:", rateErrorMessage = "Error while rating this app, please try again later!", noEmailMessage = "There are no email clients installed.";
    String feedbackTemplate = "erase this colored text and write your feedback";
    Context context;
    String emailAddress, appFeedbackTitle, messageText, cancelText, sendText, feedbackBody, subjectText,
            questionText, chooserTitle, noEmailText, errorText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so every instance shares it, and each constructor call overwrites it.
     */
    public static int promptThreshold = 1;

    /**
     * With promptIntervalInHours 24, the interval becomes 86,400,000 ms. A positiveRatingThreshold
     * of 4 is stored as 3, so ratings 3 to 5 go to the store. If the disabled flag is already set,
     * the text fields stay null, but show() returns early in that case.
     */
    public RaterDialog(Context context, SharedPreferences prefs, float promptIntervalInHours, int promptTreshold, int positiveRatingThreshold, String emailAddress) {
        super(context);
        this.context = context;

        // When no "app_name" string resource exists, getIdentifier returns 0 and the package name
        // is used instead, so the subject reads "<name> feedback".
        appFeedbackTitle = (context.getResources().getIdentifier("app_name", "string", context.getPackageName())==0 ? context.getPackageName() : context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()))) + " feedback";

        if (prefs!=null)
            this.prefs = prefs;
        else
            this.prefs = context.getSharedPreferences(
                "APP_RATER_SHARED_PREFS", Context.MODE_PRIVATE);
        // One editor is reused for every preference write in this class.
        prefsEditor = this.prefs.edit();

        boolean disabledParam = this.prefs.getBoolean("APP_RATER_DISABLED", false);
        if(!disabledParam){
            promptIntervalMillis = (long) (promptIntervalInHours * 60 * 60 * 1000);
            promptThreshold = promptTreshold;
            this.positiveRatingThreshold = positiveRatingThreshold - 1;
            this.emailAddress = emailAddress;
            this.setCanceledOnTouchOutside(false);
            messageText = feedbackPrompt;
            cancelText = cancelLabel;
            sendText = sendFeedbackLabel;
            feedbackBody = feedbackTemplate;
            subjectText = appFeedbackTitle;
            questionText = ratingQuestion;
            chooserTitle = feedbackChooserTitle;
            noEmailText = noEmailMessage;
            errorText = rateErrorMessage;
        }

    }

    /**
     * Positive path: opens the store and disables future prompts only if a store activity started,
     * so a failed launch lets the prompt return later. Negative path: disables prompts at once,
     * whether or not feedback is sent, then switches to the feedback layout if an email address is
     * configured; otherwise it just dismisses.
     */
    void handleRating(int rating) {

        if (rating>= positiveRatingThreshold) {

            int resultCode = openStore(context);
            if (resultCode > 0)
                prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            dismiss();
        }
        else {

            prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            if (emailAddress != null
                    && !emailAddress.equalsIgnoreCase("")) {
                // switch to the negative feedback layout
                messageView.setText(messageText);
                ratingBar.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                yesButton.setText(sendText);
                noButton.setText(cancelText);
                // The buttons get this dialog as their click listener only here, so onClick runs
                // only after a low rating.
                noButton.setOnClickListener(this);
                yesButton.setOnClickListener(this);
            }
            else
                dismiss();

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        setContentView(R.layout.rater_dialog_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        messageView = (TextView) findViewById(R.id.txtMessage);
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);

        messageView.setText(questionText);

        int buttonTextSize, messageTextSize;

        // Screen size in inches picks text sizes in sp. A 10-inch tablet gets 40/45 sp, a 5.5-inch
        // phone 20/25 sp.
        double screenDiagonal = getScreenDiagonal(context);
        if (screenDiagonal>=10)
        {
            buttonTextSize=40;
            messageTextSize=45;
        }
        else if (screenDiagonal>=6 && screenDiagonal<10)
        {
            buttonTextSize=30;
            messageTextSize=35;
        }
        else
        {
            buttonTextSize=20;
            messageTextSize=25;
        }

        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);

        // The listener consumes every event by returning true, so the RatingBar's own touch
        // handling never runs and the stars are set by hand. The rating is taken on ACTION_DOWN
        // and submitted on ACTION_UP. It stays 5 if an UP arrives without a DOWN.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {

            int rating = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_UP) {

                    handleRating(rating);
                    v.setPressed(false);

                }

                if(event.getAction()== MotionEvent.ACTION_DOWN) {

                    // Maps the touch position to one of five stars. On a 500 px bar, x = 320 gives
                    // (int)(3.2) + 1 = 4.
                    rating =  (int)(event.getX()/ratingBar.getWidth()*5) +1;
                    ratingBar.setStepSize(1);
                    ratingBar.setRating(rating);
                    ratingBar.setProgress(rating);

                }

                if(event.getAction()== MotionEvent.ACTION_CANCEL) {

                    v.setPressed(false);
                }

                return true;
            }

        });

        // Each colour looks up an optional resource by name and falls back to a fixed ARGB value
        // when getIdentifier returns 0.
        int rateBgdColor = context.getResources().getIdentifier("raterBgdColor", "color", context.getPackageName()) != 0 ?
                context.getResources().getColor(context.getResources().getIdentifier("raterBgdColor", "color", context.getPackageName())) :
                Color.parseColor("#ff9F5412");

        int rateMessageColor = context.getResources().getIdentifier("raterMessageTextColor", "color", context.getPackageName()) != 0 ?
                context.getResources().getColor(context.getResources().getIdentifier("raterMessageTextColor", "color", context.getPackageName())) :
                Color.parseColor("#ffffffff");

        messageView.setTextColor(rateMessageColor);

        int buttonsTextColor =context.getResources().getIdentifier("raterButtonsTextColor", "color", context.getPackageName()) != 0 ?
                context.getResources().getColor(context.getResources().getIdentifier("raterButtonsTextColor", "color", context.getPackageName())) :
                Color.parseColor("#ffffffff");

        int buttonsBgdColor =context.getResources().getIdentifier("raterButtonsBgdColor", "color", context.getPackageName()) != 0 ?
                context.getResources().getColor(context.getResources().getIdentifier("raterButtonsBgdColor", "color", context.getPackageName())) :
                Color.parseColor("#ffF3BD49");

        yesButton.setTextColor(buttonsTextColor);
        noButton.setTextColor(buttonsTextColor);
        yesButton.setBackgroundColor(buttonsBgdColor);
        noButton.setBackgroundColor(buttonsBgdColor);

        GradientDrawable rateBgd = new GradientDrawable();
        rateBgd.setShape(GradientDrawable.RECTANGLE);
        rateBgd.setColor(rateBgdColor);
        // The corner radius is in raw pixels, while the stroke width and padding below are
        // converted from dp.
        rateBgd.setCornerRadius(10);

        rateBgd.setStroke((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()),
                (context.getResources().getIdentifier("raterBgdStrokeColor", "color", context.getPackageName()) != 0 ? context
                        .getResources().getColor(context.getResources().getIdentifier("raterBgdStrokeColor", "color", context.getPackageName())) : Color.parseColor("#ff462604")));

        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        findViewById(R.id.raterRoot).setPadding(padding, padding, padding, padding);

        findViewById(R.id.raterRoot).setBackgroundDrawable(rateBgd);
    }

    /**
     * Example with promptThreshold 3 and a 24-hour interval. The first two calls store counts 1
     * and 2 and return. On the third, the count reaches 3. If more than 24 hours have passed since
     * the last prompt (always true at first, since the stored time defaults to 0), the count
     * resets to 0, the time is saved and the dialog appears. Otherwise the count stays committed
     * and keeps growing.
     */
    @Override
    public void show() {
        boolean disabledParam = prefs.getBoolean("APP_RATER_DISABLED",
                false);
        if (disabledParam)
            return;
        int launchCount = prefs.getInt("APP_RATER_ACTIONS", 0) + 1;
        // commit writes synchronously, so the new count is stored before any other write in this
        // call.
        prefsEditor.putInt("APP_RATER_ACTIONS", launchCount).commit();
        long currentMillis = System.currentTimeMillis();
        long lastPromptMillis = prefs.getLong("APP_RATER_LAST_PROMPT", 0);
        if (launchCount >= promptThreshold) {
            if (currentMillis > (lastPromptMillis + promptIntervalMillis)) {
                prefsEditor.putInt("APP_RATER_ACTIONS", 0)
                        .putLong("APP_RATER_LAST_PROMPT",
                                System.currentTimeMillis()).apply();
                super.show();
            }
        }
        else
            prefsEditor.putInt("APP_RATER_ACTIONS", launchCount)
                    .apply();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Tries the Play Store app URI first and falls back to the web URL only on
     * ActivityNotFoundException. It returns 1 when an activity starts, or -1 after showing
     * errorText.
     */
    private int openStore(Context context) {
        int resultCode;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
            resultCode = 1;
        }
        catch (ActivityNotFoundException e) {

            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context
                                .getPackageName())));
                resultCode = 1;
            }
            catch (Exception ex) {
                Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                resultCode = -1;
            }
        }

        return resultCode;
    }

    /**
     * ACTION_SENDTO with a mailto URI limits handlers to email apps. The HTML body holds the
     * template text in red, a separator, the device name and the API level. It returns 1 if the
     * chooser starts, or -1 after showing noEmailText.
     */
    private int sendFeedback() {
        int resultCode;

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

        String deviceInfo = "<font color='red'>" + feedbackTemplate + "</font>" +
                "<br>_______________________________________________________________<br><br>Device:" +
                "<br>" + getDeviceModelName() + "<br>" +

                "Android API:<br>" +
                getAndroidVersion()
                ;
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(deviceInfo));

        try {
            context.startActivity(Intent.createChooser(intent, chooserTitle));
            resultCode = 1;
        } catch (Exception e) {
            Toast.makeText(context, noEmailText, Toast.LENGTH_SHORT).show();
            resultCode = -1;
        }
        return resultCode;
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Formats the result as SDK_INT followed by the release name in parentheses.
        return sdkVersion + " (" + release +")";
    }

    public String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Skips the manufacturer when the model name already starts with it, so the name is not
        // doubled; the comparison is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Returns "" for null or empty input and uppercases only the first character.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnYes:
                // Prompts are disabled only if the chooser started; both buttons dismiss the
                // dialog.
                int resultCode = sendFeedback();
                if (resultCode > 0)
                    prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
                dismiss();
                break;
            case R.id.btnNo:
                dismiss();
                break;

        }

    }

    /**
     * Estimates the diagonal in inches from pixel size divided by densityDpi, which is a bucketed
     * density, so the result is approximate. For example, 1080 x 1920 at 480 dpi gives 2.25 x 4
     * inches, about 4.6 inches.
     */
    public static double getScreenDiagonal(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }
}
