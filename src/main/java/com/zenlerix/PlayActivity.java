/*
 * Runs one quiz play session: it binds the play screen, builds one inflated question view per
 * input style enabled in GameConfig, and for each question picks one of those views at random,
 * then the matching input controller, answer view and row of help items. The question order and
 * the current index live in GameConfig and PreferenceStore, so a session resumes at the saved
 * index and wraps to a reshuffled order at the end. The static isPlaying flag, set by markPlaying
 * and cleared by markNotPlaying, works with isDialogOpen and canPause to coordinate the pause,
 * store and out-of-coins dialogs with ad callbacks and lifecycle pauses. buildQuestionViews must
 * run before showNextQuestion, showNextQuestion before setupAnswerViews, and setupAnswerViews
 * before the first window focus, because each step reads state the one before it sets.
 * awardStarsAndCoins scores stars from elapsed time, difficulty and pause use, and animates the
 * earned coins into the stored balance.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baseball.quiz.appgame.usa.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zenlerix.logic.answers.AnswerView;
import com.zenlerix.logic.answers.DecisionAnswerView;
import com.zenlerix.logic.answers.WordsAnswerView;
import com.zenlerix.logic.helps.CallHelpItem;
import com.zenlerix.logic.helps.ExtraHintHelpItem;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.logic.helps.LetterHintHelpItem;
import com.zenlerix.logic.helps.PassHelpItem;
import com.zenlerix.logic.helps.RevealHelpItem;
import com.zenlerix.logic.helps.SkipHelpItem;
import com.zenlerix.logic.helps.ThirdHintHelpItem;
import com.zenlerix.logic.inputs.HouseInputController;
import com.zenlerix.logic.inputs.NoCoverInputController;
import com.zenlerix.logic.inputs.OnlyInputController;
import com.zenlerix.logic.inputs.QuestionInputController;
import com.zenlerix.logic.inputs.ScratchInputController;
import com.zenlerix.logic.inputs.SharpenInputController;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;
import com.zenlerix.model.Question;
import com.zenlerix.customComponents.AutoResizeTextView;
import com.zenlerix.customComponents.CounterDrawable;
import com.zenlerix.customComponents.OutOfCoinsDialog;
import com.zenlerix.customComponents.PauseDialog;
import com.zenlerix.customComponents.StoreDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PlayActivity extends QuizBaseActivity implements AnswerView.Listener, HelpItem.Listener, QuestionInputController.Listener, PreferenceStore.Listener {
    /**
     * Static, so the value is shared by every instance of the screen. onCreate resets it to false,
     * only markPlaying sets it to true, and onHelpUsed case 4 reads it.
     */
    public static boolean isPlaying = false;
    public long timeLeftAtAnswer;
    /**
     * Remaining answer time. It is passed back to onTimeLeftChanged whenever a dialog closes, used
     * by computeStarScore, and raised by the time help in steps of 5000, capped at maxTime.
     */
    public long currentTimeLeft;
    public RelativeLayout questionContainer;
    public RelativeLayout answerContainer;
    public LinearLayout helpContainer;
    public ProgressBar timeLeftBar;
    public LinearLayout errorsContainer;
    /**
     * Together with pauseUsageCount, this feeds the pause factor in awardStarsAndCoins. Opening
     * either the pause dialog or the store dialog sets it.
     */
    public boolean pauseUsed = false;
    public boolean hasTextAnswer = false;
    /**
     * Cleared while the out-of-coins or store dialog is open, so that a lifecycle pause during
     * that time does not arm the automatic pause dialog in onResume.
     */
    public boolean canPause = true;
    PauseDialog pauseDialog;
    LayoutInflater inflater;
    /**
     * This value and maxTimeForAnswer are the start time and time span that computeStarScore uses
     * to turn elapsed time into a percentage.
     */
    long currentTimeOfCurrentQuestion;
    /**
     * Coin balance read in awardStarsAndCoins before the fly-in animation starts. The animation's
     * end callback adds the reward to this snapshot.
     */
    int totalCoins;
    StoreDialog storeDialog;
    long maxTimeForAnswer;
    private RelativeLayout adView;
    private LinearLayout floatingDifficultyContainer;
    private ImageView floatingDifficulty3Icon;
    private ImageView floatingDifficulty2Icon;
    private ImageView floatingDifficulty1Icon;
    private LinearLayout coinsContainer;
    private AutoResizeTextView coinsText;
    QuestionInputController inputController;
    AnswerView answerView;
    ArrayList<HelpItem> helpItems;
    View currentQuestionView;
    View currentAnswerView;
    Question currentQuestion;
    ArrayList<View> questionViews;
    /**
     * Position in GameConfig.questionOrder, not in the question list itself. It is persisted as
     * lastQuestionIndexValue so a later session can resume from it.
     */
    int questionIndex;
    int missesLeft;
    /**
     * Shared guard for all three dialogs: while it is true, no second pause, store or out-of-coins
     * dialog can open.
     */
    boolean isDialogOpen;
    boolean isGameRunning;
    /**
     * Set back to 1 by resetPauseFactor. Each opening of the pause or store dialog adds 1, so a
     * value of 2 means one use and 3 or more means repeated use.
     */
    public double pauseUsageCount;
    int starsCount;
    CountDownTimer questionTimer;
    /**
     * Loop cursor of updateQuestionDifficulty. After the loop it still refers to the last question
     * in the bank.
     */
    Question questionInBank;
    private AutoResizeTextView starsText;
    private ImageView pauseButton;
    private RelativeLayout gameStatusContainer;
    private ImageView error3Icon;
    private ImageView error2Icon;
    private ImageView error1Icon;
    private LinearLayout difficultyContainer;
    private ImageView difficulty3Icon;
    private ImageView difficulty2Icon;
    private ImageView difficulty1Icon;
    private LinearLayout centerContainer;
    /**
     * Coins per difficulty point added to the per-game counter. For example, difficulty 3 gives 3
     * * 2.0 = 6.
     */
    private float coinMultiplier = 2.0f;
    boolean isSkipped = false;
    /**
     * Makes the first-focus work in onWindowFocusChanged run only once, even though focus changes
     * again on every dialog and resume.
     */
    boolean isFirstFocus = true;
    /**
     * Set by onPause when a pause is allowed; onResume then turns it into the pause dialog.
     */
    boolean wasPausedByLifecycle = false;
    /**
     * True between onCmsActionStarted and onCmsActionHandled, so that returning from an ad does
     * not also pop the pause dialog.
     */
    boolean isAdShowing = false;
    /**
     * Once set, by exit from the pause dialog, finishGame or the home action, onPause and onResume
     * stop tracking lifecycle pauses.
     */
    boolean isGameFinished = false;
    /**
     * Upper limit for the time help: currentTimeLeft + 5000 is clipped to this value.
     */
    long maxTime;
    /**
     * Parsed in onCreate from a string resource. Long.valueOf throws NumberFormatException if the
     * resource is not a plain integer.
     */
    long timeDuration;

    /**
     * Looks up every view of activity_play, so it must run after setContentView. The coins counter
     * opens the store and the pause icon acts like the pause button. applyCounterBackgrounds comes
     * last because it needs the error and difficulty icons already bound.
     */
    private void bindViews() {
        floatingDifficultyContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.floatingDificulityContainer);
        floatingDifficulty3Icon = (ImageView) PlayActivity.this.findViewById(R.id.floatingDificulity3);
        floatingDifficulty2Icon = (ImageView) PlayActivity.this.findViewById(R.id.floatingDificulity2);
        floatingDifficulty1Icon = (ImageView) PlayActivity.this.findViewById(R.id.floatingDificulity1);
        adView = (RelativeLayout) PlayActivity.this.findViewById(R.id.adView);
        starsText = (AutoResizeTextView) PlayActivity.this.findViewById(R.id.currentPlayStars);
        coinsContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.generalCoinsContainer);
        coinsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoreDialog();
            }
        });
        coinsText = (AutoResizeTextView) PlayActivity.this.findViewById(R.id.generalCoins);
        pauseButton = (ImageView) PlayActivity.this.findViewById(R.id.pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseClicked();
            }
        });
        gameStatusContainer = (RelativeLayout) PlayActivity.this.findViewById(R.id.gameStatusContainer);
        errorsContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.errorsContainer);
        error3Icon = (ImageView) PlayActivity.this.findViewById(R.id.error3);
        error2Icon = (ImageView) PlayActivity.this.findViewById(R.id.error2);
        error1Icon = (ImageView) PlayActivity.this.findViewById(R.id.error1);
        difficultyContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.dificulityContainer);
        difficulty3Icon = (ImageView) PlayActivity.this.findViewById(R.id.dificulityContainer3);
        difficulty2Icon = (ImageView) PlayActivity.this.findViewById(R.id.dificulityContainer2);
        difficulty1Icon = (ImageView) PlayActivity.this.findViewById(R.id.dificulityContainer1);
        centerContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.centerContainer);
        questionContainer = (RelativeLayout) PlayActivity.this.findViewById(R.id.questionContainer);
        answerContainer = (RelativeLayout) PlayActivity.this.findViewById(R.id.answerContainer);
        helpContainer = (LinearLayout) PlayActivity.this.findViewById(R.id.helpContainer);
        timeLeftBar = (ProgressBar) PlayActivity.this.findViewById(R.id.seekBarTimeLeft);
        applyCounterBackgrounds();

    }

    /**
     * Builds the time bar from three cap bitmaps: the left cap at x 0, the middle stretched to
     * fill the gap, and the right cap flush with the bar's right edge. For a 600-wide bar with
     * 20-wide caps, the middle fills x 20 to 580. The work needs a measured width, which is why it
     * runs on first window focus; with width 0 the bar keeps its old drawable.
     */
    private void setupTimeBarDrawable() {
        Bitmap leftDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.counter_left);
        Bitmap middleDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.counter_middle);
        Bitmap rightDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.counter_right);
        if (timeLeftBar != null && timeLeftBar.getWidth() > 0) {
            // Extra 10 pixels of height on top of the right cap; the middle strip is stretched to
            // this full height as well.
            Bitmap bitmap = Bitmap.createBitmap(timeLeftBar.getWidth(), rightDrawable.getHeight() + 10, rightDrawable.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(leftDrawable, 0, 0, null);
            canvas.drawBitmap(middleDrawable, new Rect(0, 0, middleDrawable.getWidth(), bitmap.getHeight()), new Rect(leftDrawable.getWidth(), 0, timeLeftBar.getWidth() - rightDrawable.getWidth(), bitmap.getHeight()), null);
            canvas.drawBitmap(rightDrawable, timeLeftBar.getWidth() - rightDrawable.getWidth(), 0, null);
            CounterDrawable backgroundDrawable = new CounterDrawable(this);
            backgroundDrawable.setWidth(timeLeftBar.getWidth());
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundDrawable;
            // The clip reveals the bitmap from the left in proportion to the bar's progress, so
            // only the filled part of the counter art shows over the background layer.
            layers[1] = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // These ids let ProgressBar locate which layer is the track and which is clipped by
            // progress.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            timeLeftBar.setProgressDrawable(layerDrawable);
        }
    }

    /**
     * Resolves the counter and coin drawables by name in this package through getIdentifier
     * instead of compiled R constants. All three error icons start as the same correct mark, and
     * all three difficulty icons as the same coin.
     */
    private void applyCounterBackgrounds() {
        errorsContainer.setBackgroundResource(getResources().getIdentifier("question_counter_bg", "drawable", getPackageName()));
        error3Icon.setImageResource(getResources().getIdentifier("question_counter_correct", "drawable", getPackageName()));
        error2Icon.setImageResource(getResources().getIdentifier("question_counter_correct", "drawable", getPackageName()));
        error1Icon.setImageResource(getResources().getIdentifier("question_counter_correct", "drawable", getPackageName()));
        difficultyContainer.setBackgroundResource(getResources().getIdentifier("question_price_bg", "drawable", getPackageName()));
        difficulty3Icon.setImageResource(getResources().getIdentifier("question_price_coin", "drawable", getPackageName()));
        difficulty2Icon.setImageResource(getResources().getIdentifier("question_price_coin", "drawable", getPackageName()));
        difficulty1Icon.setImageResource(getResources().getIdentifier("question_price_coin", "drawable", getPackageName()));
    }

    /**
     * Registers as a PreferenceStore listener, which onDestroy undoes, so onCoinsUpdated can
     * refresh the balance. It shows the saved coin balance, zero stars, and marks the game running
     * but not yet playing. No questions are loaded here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore.getInstance(getApplicationContext()).addListener(this);
        setContentView(R.layout.activity_play);
        bindViews();
        inflater = LayoutInflater.from(this);
        starsCount = 0;
        starsText.setText(String.valueOf(starsCount));
        coinsText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
        questionIndex = 0;
        timeDuration = Long.valueOf(getString(R.string.inputTypeTimeDurationInMilliseconds));
        isDialogOpen = false;
        isGameRunning = true;
        wasPausedByLifecycle = false;
        PlayActivity.isPlaying = false;

    }

    // Type 4: single answer, 5: one correct answer among several, 6: more than one correct answer
    private void updateQuestionDifficulty() {
        // Mutates every question in GameConfig in place. It runs again after a reshuffle and after
        // the store dialog closes. Example: three answers with one correct gives type 5 and
        // correctCount 1.
        for (int i = 0; i < GameConfig.getInstance().questions.size(); i++) {
            questionInBank = GameConfig.getInstance().questions.get(i);
            // A single answer gives type 4 and leaves correctCount unchanged. Otherwise
            // correctCount is the number of answers with isCorrect() true.
            if (questionInBank.answers.size() == 1) {
                questionInBank.type = 4;
            } else {
                questionInBank.type = 5;
                int numberOfCorrectAnswers = 0;
                for (int j = 0; j < questionInBank.answers.size(); j++) {
                    if (questionInBank.answers.get(j).isCorrect()) {
                        numberOfCorrectAnswers++;
                    }
                }
                if (numberOfCorrectAnswers > 1) {
                    questionInBank.type = 6;
                }
                questionInBank.correctCount = numberOfCorrectAnswers;
            }
        }
    }

    /**
     * Builds or restores the question order, then points currentQuestion at the saved index. On
     * first run only the free share of questions is used: all of them when unlockAllQuestionsValue
     * is set, otherwise size / 100 * freeQuestionsPercent, truncated. For example, 200 questions
     * at 30 percent give indexes 0 to 59.
     */
    public void loadQuestionOrder() {
        if (PreferenceStore.getInstance(getApplicationContext()).getBoolean("isFirstTimeValue", true)) {
            int freeQuestionsCount = PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false) ? GameConfig.getInstance().questions.size() : (int) ((float) GameConfig.getInstance().questions.size() / 100 * Integer.valueOf(GameConfig.getInstance().getValue("freeQuestionsPercent")));
            for (int i = 0; i < freeQuestionsCount; i++) {
                GameConfig.getInstance().questionOrder.add(i);
            }
            // The sort makes the five copied entries the lowest indexes in ascending order, even
            // if the list already held entries.
            Collections.sort(GameConfig.getInstance().questionOrder);
            ArrayList<Integer> firstFiveArrayList = new ArrayList<Integer>();
            // Needs at least five entries in the order, otherwise get throws
            // IndexOutOfBoundsException. The result is the first five in order, followed by the
            // whole shuffled list, so the list grows by five and those five questions appear
            // twice.
            for (int k = 0; k <= 4; k++) {
                firstFiveArrayList.add(GameConfig.getInstance().questionOrder.get(k));
            }
            Collections.shuffle(GameConfig.getInstance().questionOrder);
            firstFiveArrayList.addAll(GameConfig.getInstance().questionOrder);
            GameConfig.getInstance().questionOrder.clear();
            GameConfig.getInstance().questionOrder.addAll(firstFiveArrayList);
            GameConfig.getInstance().saveGame(getApplicationContext());

            PreferenceStore.getInstance(getApplicationContext()).putBoolean("isFirstTimeValue", false);
        } else {
            GameConfig.getInstance().questionOrder.clear();
            GameConfig.getInstance().questionOrder = PreferenceStore.getInstance(getApplicationContext()).getList("myQuestionsValue");
        }
        // currentQuestion changes only when the saved index lies inside the order and the order
        // entry lies inside the question list. Otherwise the previous value is kept.
        questionIndex = PreferenceStore.getInstance(getApplicationContext()).getInt("lastQuestionIndexValue", 0);
        if (GameConfig.getInstance().questionOrder.size() > questionIndex) {
            if (GameConfig.getInstance().questions.size() > GameConfig.getInstance().questionOrder.get(questionIndex)) {
                currentQuestion = GameConfig.getInstance().questions.get(GameConfig.getInstance().questionOrder.get(questionIndex));
            }
        }
    }

    public void onQuestionPrepared() {

    }

    /**
     * Starts a session by zeroing the per-game star and coin counters, loading the order,
     * classifying the questions, and placing a randomly chosen question view.
     * showDifficultyIndicators reads currentQuestion, so loadQuestionOrder must have found a valid
     * question. The answer side is filled separately by setupAnswerViews.
     */
    public void showNextQuestion() {
        PreferenceStore.getInstance(getApplicationContext()).putInt("starsEarnedInCurrentGameTimeModeValue", 0);
        PreferenceStore.getInstance(getApplicationContext()).putInt("coinsEarnedInCurrentGameValue", 0);
        loadQuestionOrder();
        updateQuestionDifficulty();
        showDifficultyIndicators();
        onQuestionPrepared();
        currentQuestionView = pickRandomQuestionView();
        questionContainer.addView(currentQuestionView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentQuestionView.setLayoutParams(layoutParams);
    }

    /**
     * Restarts the pause count at 1, so the first pause in a round raises it to 2.
     */
    public void resetPauseFactor() {
        pauseUsed = false;
        pauseUsageCount = 1;
    }

    /**
     * The view tag set in buildQuestionViews selects the input controller, the answer view and the
     * help set; the branches test distinct tags, so at most one applies. Every help is inflated
     * from the same item_help layout and collected into a fresh list for each question.
     */
    public void setupAnswerViews() {
        helpItems = new ArrayList<HelpItem>();
        // The scratch, house and sharpen styles all use the letter-entry answer view with three
        // helps. They differ only in the first help: reveal, pass or skip.
        if (currentQuestionView.getTag().equals("scratchType")) {
            hasTextAnswer = true;
            inputController = new ScratchInputController(currentQuestionView);
            currentAnswerView = inflater.inflate(R.layout.words_answer_item, null);
            answerView = new WordsAnswerView(currentAnswerView);
            helpItems.add(new RevealHelpItem(inflater.inflate(R.layout.item_help, null)));
            LetterHintHelpItem letterHelpItem = new LetterHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion);
            helpItems.add(letterHelpItem);
            helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
        }
        if (currentQuestionView.getTag().equals("housesType")) {
            hasTextAnswer = true;
            inputController = new HouseInputController(currentQuestionView);
            currentAnswerView = inflater.inflate(R.layout.words_answer_item, null);
            answerView = new WordsAnswerView(currentAnswerView);
            helpItems.add(new PassHelpItem(inflater.inflate(R.layout.item_help, null)));
            helpItems.add(new LetterHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
            helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
        }
        if (currentQuestionView.getTag().equals("sharpenType")) {
            hasTextAnswer = true;
            inputController = new SharpenInputController(currentQuestionView);
            currentAnswerView = inflater.inflate(R.layout.words_answer_item, null);
            answerView = new WordsAnswerView(currentAnswerView);
            helpItems.add(new SkipHelpItem(inflater.inflate(R.layout.item_help, null)));
            helpItems.add(new LetterHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
            helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
        }
        if (currentQuestionView.getTag().equals("noCoverType")) {
            hasTextAnswer = true;
            inputController = new NoCoverInputController(currentQuestionView);
            // A text answer selects the letter-entry answer view. Without one, the decision view
            // with choice-based helps is used.
            if (!currentQuestion.getTextAnswer().equals("")) {
                currentAnswerView = inflater.inflate(R.layout.words_answer_item, null);
                answerView = new WordsAnswerView(currentAnswerView);
                helpItems.add(new LetterHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
                helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
            } else {
                currentAnswerView = inflater.inflate(R.layout.decision_answer_item, null);
                answerView = new DecisionAnswerView(currentAnswerView);
                helpItems.add(new PassHelpItem(inflater.inflate(R.layout.item_help, null)));

                // The choice between ExtraHint and ThirdHint depends on correctCount, so
                // updateQuestionDifficulty must already have run. Example: four answers with one
                // correct give Pass, ThirdHint and Call; two answers with one correct give only
                // Pass and Call.
                if (currentQuestion.correctCount > 1) {
                    helpItems.add(new ExtraHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
                } else if (currentQuestion.answers.size() > 2) {
                    helpItems.add(new ThirdHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
                }

                helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
            }
        }

        // An empty text answer selects OnlyInputController, otherwise NoCoverInputController. The
        // decision answer view and its help set are used in both cases.
        if (currentQuestionView.getTag().equals("only_type")) {
            hasTextAnswer = false;
            if (currentQuestion.getTextAnswer().equals("")) {
                inputController = new OnlyInputController(currentQuestionView);
            } else {
                inputController = new NoCoverInputController(currentQuestionView);
            }
            currentAnswerView = inflater.inflate(R.layout.decision_answer_item, null);
            answerView = new DecisionAnswerView(currentAnswerView);
            helpItems.add(new PassHelpItem(inflater.inflate(R.layout.item_help, null)));
            if (currentQuestion.correctCount > 1) {
                helpItems.add(new ExtraHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
            } else if (currentQuestion.answers.size() > 2) {
                helpItems.add(new ThirdHintHelpItem(inflater.inflate(R.layout.item_help, null), currentQuestion));
            }
            helpItems.add(new CallHelpItem(inflater.inflate(R.layout.item_help, null)));
        }

        // The old answer view is removed first, so only the new question's answer view sits in the
        // container.
        answerContainer.removeAllViews();
        answerContainer.addView(currentAnswerView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentAnswerView.setLayoutParams(layoutParams);
        // Each listener points back to this activity, which is how input, answer and help events
        // reach onInputReset, onGameStateChanged, onHelpUsed and the others.
        inputController.setQuestion(currentQuestion, getApplicationContext());
        inputController.setListener(this);
        answerView.setListener(this);
        answerView.setQuestion(currentQuestion, getApplicationContext());
        layoutHelpItems();
    }

    /**
     * Lays the help items out in equal columns: weightSum equals the item count and each item has
     * weight 1 with width 0. For three items each gets a third of the row, less 7 scaled pixels of
     * margin on each side.
     */
    private void layoutHelpItems() {
        helpContainer.removeAllViews();
        helpContainer.setWeightSum(helpItems.size());
        LinearLayout.LayoutParams helpItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        helpItemLayoutParams.weight = 1;
        // One LayoutParams instance is shared by all items, so the margins are identical for every
        // help.
        helpItemLayoutParams.leftMargin = (int) (7.0f * UIApplication.scaleFactor);
        helpItemLayoutParams.rightMargin = (int) (7.0f * UIApplication.scaleFactor);
        for (int i = 0; i < helpItems.size(); i++) {
            helpItems.get(i).setListener(this);
            helpItems.get(i).view.setLayoutParams(helpItemLayoutParams);
            helpContainer.addView(helpItems.get(i).view);
        }
    }

    /**
     * Adds one inflated view per input style whose GameConfig flag equals "YES", tagged with the
     * key that setupAnswerViews matches. If no flag is set, a no-cover view is added, so the list
     * is never empty. These instances are reused for every question of the session.
     */
    public void buildQuestionViews() {
        questionViews = new ArrayList<View>();
        if (GameConfig.getInstance().getValue("scratchType").equals("YES")) {
            questionViews.add(inflater.inflate(R.layout.scratch_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("scratchType");
        }
        if (GameConfig.getInstance().getValue("housesType").equals("YES")) {
            questionViews.add(inflater.inflate(R.layout.house_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("housesType");
        }
        if (GameConfig.getInstance().getValue("sharpenType").equals("YES")) {
            questionViews.add(inflater.inflate(R.layout.sharpen_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("sharpenType");
        }
        if (GameConfig.getInstance().getValue("noCoverType").equals("YES")) {
            questionViews.add(inflater.inflate(R.layout.no_cover_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("noCoverType");
        }
        //default input type
        if (questionViews != null && questionViews.size() == 0) {
            questionViews.add(inflater.inflate(R.layout.no_cover_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("noCoverType");
        }
    }

    /**
     * Uniform pick from the views built by buildQuestionViews. A new Random is created on each
     * call.
     */
    public View pickRandomQuestionView() {
        return questionViews.get(new Random().nextInt(questionViews.size()));
    }

    /**
     * Reads currentQuestion, so a question must be loaded before this runs.
     */
    public void showDifficultyIndicators() {
        for (int i = 0; i < 3; i++) {
            // Shows the first getDifficulty() coin icons and hides the rest, looked up by id name.
            // For example, difficulty 2 shows dificulityContainer1 and dificulityContainer2.
            PlayActivity.this.findViewById(getResources().getIdentifier("dificulityContainer" + (i + 1), "id", getPackageName())).setVisibility(i < currentQuestion.getDifficulty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only acts with no dialog open and the game still running. Play stops at once, even if an ad
     * is shown first.
     */
    public void onPauseClicked() {
        if (!isDialogOpen) {
            if (isGameRunning) {
                markNotPlaying();
                // When showAd returns true, only the music stops here; onCmsActionHandled opens
                // the pause dialog once the pause-tag action is handled.
                if (!CmsManager.showAd(this, getString(R.string.cms_pause_button))) {
                    showPauseDialog();
                } else {
                    stopMusic();
                }
            }
        }
    }

    /**
     * Repeats the isDialogOpen and isGameRunning guard because it is also reached from onResume
     * and onCmsActionHandled. The pause is counted when the dialog opens, not when it closes.
     */
    private void showPauseDialog() {
        if (!isDialogOpen && isGameRunning) {
            markNotPlaying();
            isDialogOpen = true;
            SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_enter);
            pauseDialog = new PauseDialog(this, PlayActivity.this);
            pauseDialog.show();
            UIApplication.musicActive = true;
            pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // exitAction 1 ends the session; any other value resumes play and restores the
                    // timer through onTimeLeftChanged.
                    if (((PauseDialog) dialog).exitAction == 1) {

                        isGameFinished = true;
                        // Saves the index of the next question, wrapping to 0 past the end. With
                        // 10 entries, index 9 saves 0 and index 4 saves 5.
                        if (questionIndex + 1 >= GameConfig.getInstance().questionOrder.size()) {
                            PreferenceStore.getInstance(getApplicationContext()).putInt("lastQuestionIndexValue", 0);
                        } else {
                            PreferenceStore.getInstance(getApplicationContext()).putInt("lastQuestionIndexValue", questionIndex + 1);
                        }
                        // If an ad is shown for the home action, finishing waits for
                        // onCmsActionHandled with the home tag.
                        if (!CmsManager.showAd(PlayActivity.this, getString(R.string.cms_home_button))) {
                            finish();
                        } else {
                            stopMusic();
                        }
                    } else {
                        onTimeLeftChanged(currentTimeLeft);
                        isDialogOpen = false;
                        markPlaying();
                        SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                    }
                    // Runs on both the exit path and the resume path.
                    PlayActivity.this.resumeMusic();
                }
            });
            pauseUsed = true;
            pauseUsageCount = pauseUsageCount + 1;
        }
    }

    /**
     * Opens the out-of-coins dialog. canPause is cleared so a lifecycle pause while it is open
     * does not queue the pause dialog. Unlike the store dialog, it does not count as a pause use.
     */
    public void showConfirmDialog() {
        if (!isDialogOpen) {
            isDialogOpen = true;
            SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_enter);
            canPause = false;
            markNotPlaying();
            OutOfCoinsDialog dialog = new OutOfCoinsDialog(this, PlayActivity.this);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onTimeLeftChanged(currentTimeLeft);
                    isDialogOpen = false;
                    markPlaying();
                    canPause = true;
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                }
            });
        }
    }

    /**
     * Deferred to first focus because the time bar only has a width after layout. inputController
     * must already be set by setupAnswerViews, or start fails with a NullPointerException.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstFocus) {
            isFirstFocus = false;
            setupTimeBarDrawable();
            inputController.start();
        }
    }

    public void onTimeLeftChanged(long remainingTime) {
    }

    public void markPlaying() {
        PlayActivity.isPlaying = true;
    }

    public void markNotPlaying() {
        PlayActivity.isPlaying = false;
    }

    /**
     * Only the first call while the game runs opens FinishActivity and closes this screen.
     * isGameFinished is set before finish so onPause skips the lifecycle flag; later calls only
     * keep isGameRunning false.
     */
    public void finishGame() {
        if (isGameRunning) {
            markNotPlaying();
            questionTimer = null;
            Intent intent = new Intent(this, FinishActivity.class);
            startActivity(intent);
            isGameFinished = true;
            finish();
            UIApplication.musicActive = false;
        }
        isGameRunning = false;
    }

    @Override
    public void onAnswerFeedback(boolean isCorrect, boolean fillAnswers) {

    }

    /**
     * Result = pauseFactor * (1 + (difficulty - 1) * 0.5) * (100 - 100 * elapsed /
     * maxTimeForAnswer), truncated to int. Example: difficulty 3, 2000 of 10000 elapsed and factor
     * 1 give 2 * 80 = 160.
     */
    public int computeStarScore(float pauseFactor) {
        Log.i("TAG", "currentTimeOfCurrentQuestion" + currentTimeOfCurrentQuestion);
        Log.i("TAG", "currentTimeLeft" + currentTimeLeft);
        Log.i("TAG", "maxTimeForAnswer" + maxTimeForAnswer);
        // The time term uses float division. A maxTimeForAnswer of zero gives infinity or NaN
        // instead of a score.
        return (int) (pauseFactor * (1 + (currentQuestion.getDifficulty() - 1) * 0.5) * (100.0f - (float) (100 * (currentTimeOfCurrentQuestion - currentTimeLeft)) / maxTimeForAnswer));
    }

    /**
     * Adds this answer's stars to the per-game total, then animates coins from the difficulty
     * badge to the coin counter. The per-game coin counter is raised at once, while the stored
     * balance changes only when the animation ends.
     */
    public void awardStarsAndCoins() {
        int starsEarned = PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0);

        // With F taken from pauseFactorAfterSecondUsage: count 3 or more gives F / 2, count 2
        // gives F, and no pause gives 1. With F = 0.8, one pause yields 0.8 and two yield 0.4. A
        // count of 1 with pauseUsed set leaves the factor at 1.
        float pauseFactor = pauseUsageCount >= 3 ? Float.valueOf(getString(R.string.pauseFactorAfterSecondUsage)) / 2 : 1;
        pauseFactor = pauseUsageCount == 2 ? Float.valueOf(getString(R.string.pauseFactorAfterSecondUsage)) : pauseFactor;
        pauseFactor = !pauseUsed ? 1 : pauseFactor;
        int totalStarsEarned = computeStarScore(pauseFactor);
        PreferenceStore.getInstance(getApplicationContext()).putInt("starsEarnedInCurrentGameTimeModeValue", starsEarned + totalStarsEarned);
        starsText.setText(String.valueOf(totalStarsEarned + starsEarned));
        int coinsEarned = PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedInCurrentGameValue", 0);
        // Adds difficulty * coinMultiplier, truncated to int. Difficulty 2 adds 4.
        PreferenceStore.getInstance(getApplicationContext()).putInt("coinsEarnedInCurrentGameValue", (int) (coinsEarned + (currentQuestion.getDifficulty() * coinMultiplier)));
        // Snapshot taken now; the end callback adds 2 * difficulty to it.
        totalCoins = PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0);
        // These two zero-duration animators place the floating badge directly over the real
        // difficulty badge. Root-relative positions are shifted up by the ad view's height.
        ObjectAnimator translationFloatingDifficultyAnimator1 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "translationX", getAbsoluteLeft(difficultyContainer));
        ObjectAnimator translationFloatingDifficultyAnimator2 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "translationY", getAbsoluteTop(difficultyContainer) - adView.getHeight());

        translationFloatingDifficultyAnimator1.setDuration(0);
        translationFloatingDifficultyAnimator2.setDuration(0);
        translationFloatingDifficultyAnimator1.start();
        translationFloatingDifficultyAnimator2.start();
        // The floating badge shows as many coins as the question's difficulty, mirroring
        // showDifficultyIndicators.
        for (int i = 0; i < 3; i++) {
            PlayActivity.this.findViewById(getResources().getIdentifier("floatingDificulity" + (i + 1), "id", getPackageName())).setVisibility(i < currentQuestion.getDifficulty() ? View.VISIBLE : View.GONE);
        }
        // The badge moves from the difficulty badge to the coin text while shrinking to 20
        // percent, all four animators together over 300 ms.
        ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "translationX", getAbsoluteLeft(difficultyContainer), getAbsoluteLeft(coinsText));
        ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "translationY", getAbsoluteTop(difficultyContainer) - adView.getHeight(), getAbsoluteTop(coinsText) - adView.getHeight());
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(floatingDifficultyContainer, "scaleY", 1f, 0.2f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(translationAnimator1, translationAnimator2, scaleAnimator1, scaleAnimator2);
        animationSet.setDuration(300l);

        // Only one animator carries the listener, so the callbacks run once for the set. On start
        // the badge appears and the real one is hidden. On end the balance is written and shown. A
        // cancel hides the badge without crediting coins.
        translationAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.VISIBLE);
                PlayActivity.this.difficultyContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.GONE);
                PreferenceStore.getInstance(getApplicationContext()).putInt("coinsEarnedValue", totalCoins + (2 * currentQuestion.getDifficulty()));
                coinsText.setText(String.valueOf(totalCoins + (2 * currentQuestion.getDifficulty())));
                PlayActivity.this.difficultyContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationSet.start();
    }

    /**
     * Sums getLeft up the parent chain until the parent is the root view, giving a left offset
     * within the root. Example: left 10 inside a parent at 30 whose parent is the root gives 40.
     * Translation and scroll are not included.
     */
    private int getAbsoluteLeft(View view) {
        return view.getParent() == view.getRootView() ? view.getLeft() : view.getLeft() + getAbsoluteLeft((View) view.getParent());
    }

    /**
     * Same walk as getAbsoluteLeft, using getTop.
     */
    private int getAbsoluteTop(View view) {
        return view.getParent() == view.getRootView() ? view.getTop() : view.getTop() + getAbsoluteTop((View) view.getParent());
    }

    /**
     * Shrinks the question, answer and help containers to zero together, swaps in the next
     * question while they are invisible, and scales them back. The input controller starts only
     * after the scale-in ends, so input does not begin while the views are still growing.
     */
    public void animateQuestionOut() {
        ObjectAnimator scaleOutAnimator1 = ObjectAnimator.ofFloat(questionContainer, "scaleX", 1f, 0f);
        ObjectAnimator scaleOutAnimator2 = ObjectAnimator.ofFloat(questionContainer, "scaleY", 1f, 0f);
        ObjectAnimator scaleOutAnimator3 = ObjectAnimator.ofFloat(answerContainer, "scaleX", 1f, 0f);
        ObjectAnimator scaleOutAnimator4 = ObjectAnimator.ofFloat(answerContainer, "scaleY", 1f, 0f);

        ObjectAnimator scaleOutAnimator5 = ObjectAnimator.ofFloat(helpContainer, "scaleX", 1f, 0f);
        ObjectAnimator scaleOutAnimator6 = ObjectAnimator.ofFloat(helpContainer, "scaleY", 1f, 0f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(scaleOutAnimator1, scaleOutAnimator2, scaleOutAnimator3, scaleOutAnimator4, scaleOutAnimator5, scaleOutAnimator6);
        // Both durations are integer string resources, parsed with Long.valueOf.
        animationSet.setDuration(Long.valueOf(getString(R.string.scaleOutDuration)));
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.start();
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundPlayer.getInstance(getApplicationContext()).play(R.raw.blup);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // loadNextQuestion runs here, while the containers are at scale 0.
            @Override
            public void onAnimationEnd(Animator animation) {
                PlayActivity.this.loadNextQuestion();
                ObjectAnimator scaleInAnimator1 = ObjectAnimator.ofFloat(PlayActivity.this.questionContainer, "scaleX", 0f, 1f);
                ObjectAnimator scaleInAnimator2 = ObjectAnimator.ofFloat(PlayActivity.this.questionContainer, "scaleY", 0f, 1f);
                ObjectAnimator scaleInAnimator3 = ObjectAnimator.ofFloat(PlayActivity.this.answerContainer, "scaleX", 0f, 1f);
                ObjectAnimator scaleInAnimator4 = ObjectAnimator.ofFloat(PlayActivity.this.answerContainer, "scaleY", 0f, 1f);

                ObjectAnimator scaleInAnimator5 = ObjectAnimator.ofFloat(PlayActivity.this.helpContainer, "scaleX", 0f, 1f);
                ObjectAnimator scaleInAnimator6 = ObjectAnimator.ofFloat(PlayActivity.this.helpContainer, "scaleY", 0f, 1f);
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(scaleInAnimator1, scaleInAnimator2, scaleInAnimator3, scaleInAnimator4, scaleInAnimator5, scaleInAnimator6);
                animationSet.setDuration(Long.valueOf(getString(R.string.scaleInDuration)));
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.start();
                animationSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // Starts input for the question that loadNextQuestion just set up.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PlayActivity.this.inputController.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        SoundPlayer.getInstance(getApplicationContext()).play(R.raw.blup);
    }


    /**
     * Advances through the order and persists the new index. Past the end it rebuilds a shuffled
     * order of the free questions, without the fixed first five of the first run, saves it and
     * reclassifies. An out-of-range entry or an empty order falls back to the last question; an
     * empty question list makes get throw.
     */
    public Question fetchNextQuestion() {
        questionIndex++;
        if (!(questionIndex < GameConfig.getInstance().questionOrder.size())) {
            questionIndex = 0;
            GameConfig.getInstance().questionOrder.clear();
            // Same free share as in loadQuestionOrder. For example, 3 questions at 50 percent give
            // (int) 1.5 = 1, so the order is [0].
            int freeQuestionsCount = PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false) ? GameConfig.getInstance().questions.size() : (int) ((float) GameConfig.getInstance().questions.size() / 100 * Integer.valueOf(GameConfig.getInstance().getValue("freeQuestionsPercent")));
            for (int i = 0; i < freeQuestionsCount; i++) {
                GameConfig.getInstance().questionOrder.add(i);
            }
            Collections.shuffle(GameConfig.getInstance().questionOrder);
            GameConfig.getInstance().saveGame(getApplicationContext());
            updateQuestionDifficulty();
        }
        PreferenceStore.getInstance(getApplicationContext()).putInt("lastQuestionIndexValue", questionIndex);
        if (GameConfig.getInstance().questionOrder.size() > questionIndex) {
            if (GameConfig.getInstance().questions.size() > GameConfig.getInstance().questionOrder.get(questionIndex)) {
                return GameConfig.getInstance().questions.get(GameConfig.getInstance().questionOrder.get(questionIndex));
            } else {
                return GameConfig.getInstance().questions.get(GameConfig.getInstance().questions.size() - 1);
            }
        } else {
            return GameConfig.getInstance().questions.get(GameConfig.getInstance().questions.size() - 1);
        }
    }

    /**
     * Loads the question before picking the view, because both showDifficultyIndicators and
     * setupAnswerViews read currentQuestion.
     */
    public void loadNextQuestion() {
        currentQuestion = fetchNextQuestion();
        showDifficultyIndicators();
        onQuestionPrepared();
        currentQuestionView = pickRandomQuestionView();
        // The chosen view may be the same reused instance as before. Removing all views first
        // keeps it from being added while it still has a parent, which addView rejects with
        // IllegalStateException.
        questionContainer.removeAllViews();
        questionContainer.addView(currentQuestionView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentQuestionView.setLayoutParams(layoutParams);
        setupAnswerViews();
    }

    /**
     * Resets the input controller; onInputRetry below does the same.
     */
    @Override
    public void onInputReset() {
        inputController.reset();
    }

    /**
     * Play stops whether the answer was right or wrong.
     */
    @Override
    public void onGameStateChanged(boolean isCorrect) {
        markNotPlaying();
    }

    @Override
    public void onInputRetry() {
        inputController.reset();
    }

    /**
     * Only ExtraHint helps are refreshed; other help types are left as they are.
     */
    @Override
    public void refreshHints() {
        for (int i = 0; i < helpItems.size(); i++) {
            HelpItem helpItem = helpItems.get(i);
            if (helpItem instanceof ExtraHintHelpItem) {
                helpItem.refresh();
            }
        }
    }

    /**
     * The help type picks the handler: 1 goes to the answer view, 2 to the input controller, 3
     * adds time, and 4 reports the answer as filled in but not correct, and only while playing.
     * Any other value only plays the sound.
     */
    @Override
    public void onHelpUsed(int helpType, HelpItem helpItem) {
        SoundPlayer.getInstance(getApplicationContext()).play(R.raw.use_help);
        switch (helpType) {
            case 1:
                answerView.applyHelp(helpItem);
                break;
            case 2:
                inputController.applyHelp(helpItem);
                break;
            case 3:
                // Example: 7000 left with a maxTime of 10000 gives 10000; 3000 left gives 8000.
                final long newTime = Math.min(currentTimeLeft + 5000, maxTime);
                markNotPlaying();
                onTimeLeftChanged(newTime);
                // The bar's progress takes the new time directly as an int, so the bar's range
                // must be in the same units. Play is paused during the 300 ms fill and resumes at
                // its end, while currentTimeLeft is updated at once.
                ObjectAnimator timeLeftAnimator = ObjectAnimator.ofInt(timeLeftBar, "progress", timeLeftBar.getProgress(), (int) newTime);
                currentTimeLeft = newTime;
                timeLeftAnimator.setDuration(300);
                timeLeftAnimator.setInterpolator(new LinearInterpolator());
                timeLeftAnimator.start();
                timeLeftAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PlayActivity.this.markPlaying();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            case 4:
                if (PlayActivity.isPlaying) {
                    onAnswerFeedback(false, true);
                }
                break;
            default:
        }
    }

    /**
     * Exit requests open the out-of-coins dialog, the same as onMenuRequested.
     */
    @Override
    public void onExitRequested() {
        showConfirmDialog();
    }

    /**
     * Only a help that became GONE is dropped. One that is merely INVISIBLE keeps its column, and
     * after a removal the rest are laid out again to share the row.
     */
    @Override
    public void onHelpItemHidden(HelpItem item) {
        if (item.view.getVisibility() == View.GONE) {
            helpItems.remove(item);
            layoutHelpItems();
        }
    }

    /**
     * Opens the store. It counts as a pause use, like the pause dialog. On dismiss play resumes
     * and the questions are reclassified.
     */
    public void showStoreDialog() {
        if (!isDialogOpen) {
            isDialogOpen = true;
            SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_enter);
            canPause = false;
            markNotPlaying();
            storeDialog = new StoreDialog(this);
            storeDialog.show();
            storeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onTimeLeftChanged(currentTimeLeft);
                    isDialogOpen = false;
                    markPlaying();
                    canPause = true;
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                    updateQuestionDifficulty();
                }
            });
            // The count rises when the store opens, so the pause factor is lowered even if nothing
            // is bought.
            pauseUsageCount = pauseUsageCount + 1;
            pauseUsed = true;
        }
    }

    @Override
    public void onCmsEvent(String event) {
        super.onCmsEvent(event);
    }

    /**
     * Called by PreferenceStore through the listener registered in onCreate; it re-reads the
     * stored balance.
     */
    @Override
    public void onCoinsUpdated() {
        coinsText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
    }

    /**
     * Arms the pause dialog for onResume only when a pause is allowed and the session is not over.
     */
    @Override
    public void onPause() {
        if (canPause && !isGameFinished) {
            markNotPlaying();
            wasPausedByLifecycle = true;
        }
        super.onPause();
    }

    /**
     * Skips the automatic pause dialog while an ad is showing or a dialog has disabled pausing;
     * showPauseDialog itself also refuses when a dialog is already open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasPausedByLifecycle && !isAdShowing && canPause && !isGameFinished) {
            showPauseDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // The store would otherwise keep calling this screen after it is gone.
        PreferenceStore.getInstance(getApplicationContext()).removeListener(this);
        super.onDestroy();
    }

    /**
     * Marks an ad as showing so onResume stays quiet until the action is handled.
     */
    @Override
    public void onCmsActionStarted(String actionTag) {
        isAdShowing = true;
        super.onCmsActionStarted(actionTag);
    }

    /**
     * The pause-button and home-button actions were deferred while their ads showed. Here they
     * finish: the pause dialog opens, or the screen closes.
     */
    @Override
    public void onCmsActionHandled(String actionTag) {
        isAdShowing = false;
        super.onCmsActionHandled(actionTag);
        if (actionTag.equals(getString(R.string.cms_pause_button))) {
            showPauseDialog();
        }
        if (actionTag.equals(getString(R.string.cms_home_button))) {
            isGameFinished = true;
            finish();
        }
    }

    /**
     * Adds the integer string resource watchVideo to the stored coin balance, then shows a toast.
     */
    public void awardVideoCoins(Context context) {
        int coinsByVideo = Integer.valueOf(context.getString(R.string.watchVideo));
        int coins = PreferenceStore.getInstance(context).getInt("coinsEarnedValue", 0);
        PreferenceStore.getInstance(context).putInt("coinsEarnedValue", coinsByVideo + coins);
        Toast.makeText(context, context.getString(R.string.notification_message), Toast.LENGTH_LONG).show();
    }

    /**
     * The coins are credited before the base class handles the event.
     */
    @Override
    public void onVideoWatched(String actionTag) {
        Log.i("TAG", "Video odgledan");
        awardVideoCoins(this);
        super.onVideoWatched(actionTag);

    }

    /**
     * With a dialog open, the default back handling applies; otherwise back acts like the pause
     * button, including its ad.
     */
    @Override
    public void onBackPressed() {
        if (isDialogOpen) {
            super.onBackPressed();
        } else {
            onPauseClicked();
        }
    }

    /**
     * A menu request opens the same out-of-coins dialog as an exit request.
     */
    @Override
    public void onMenuRequested() {
        showConfirmDialog();
    }

    /**
     * Only the first RevealHelpItem gets the free hint. Only the scratch style adds one, so for
     * other styles nothing happens.
     */
    @Override
    public void onFreeHintRequested() {
        for (HelpItem helpItem : helpItems) {
            if (helpItem instanceof RevealHelpItem) {
                helpItem.useFreeHint();
                break;
            }
        }
    }
}
