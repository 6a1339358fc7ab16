package com.zenlerix.managers;

import android.content.Context;

import com.zenlerix.model.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Shared game state: the config values and the question bank (filled by QuestionLoader), the
 * current game mode (1 time, 2 endless) and the order in which the bank is played.
 */
public class GameConfig {
    private static GameConfig instance;

    public int gameMode = 1;
    public ArrayList<Question> questions = new ArrayList<Question>();
    public ArrayList<Integer> questionOrder = new ArrayList<Integer>();
    public Object loaderSettings;
    private HashMap<String, String> values = new HashMap<String, String>();

    public static synchronized GameConfig getInstance() {
        if (instance == null)
            instance = new GameConfig();
        return instance;
    }

    /** The config value of the key, null when the config has no such key. */
    public String getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public void saveGame(Context context) {
        PreferenceStore.getInstance(context).putList("myQuestionsValue", questionOrder);
    }

    /**
     * Unlocks the whole bank: the questions past the free share are appended, shuffled, to the
     * stored order. Before the first game there is no order yet, and the first game then takes the
     * whole bank by itself.
     */
    public void unlockMoreQuestions(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putBoolean("unlockAllQuestionsValue", true);
        questionOrder.clear();
        questionOrder.addAll(store.getList("myQuestionsValue"));
        if (questionOrder.isEmpty())
            return;
        int freeQuestionsCount = (int) ((float) questions.size() / 100 * Integer.valueOf(getValue("freeQuestionsPercent")));
        ArrayList<Integer> locked = new ArrayList<Integer>();
        for (int i = freeQuestionsCount; i < questions.size(); i++) {
            if (!questionOrder.contains(i))
                locked.add(i);
        }
        Collections.shuffle(locked);
        questionOrder.addAll(locked);
        saveGame(context);
    }
}
