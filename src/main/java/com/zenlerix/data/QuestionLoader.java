package com.zenlerix.data;

import android.content.Context;

import com.zenlerix.managers.GameConfig;
import com.zenlerix.model.Answer;
import com.zenlerix.model.Question;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the config values (assets/config.json, one string per key) and the question bank
 * (assets/questions.json) into GameConfig.
 */
public class QuestionLoader {
    private final Context context;

    public QuestionLoader(Context context) {
        this.context = context;
    }

    public void load() throws Exception {
        GameConfig config = GameConfig.getInstance();
        JSONObject values = new JSONObject(readAsset("config.json"));
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            config.putValue(key, values.getString(key));
        }
        config.loaderSettings = values;

        // Each question: text, image (asset path, may be absent), difficulty 1..3 and its answers,
        // each with its text and whether it is right. A single answer is the word to spell.
        JSONArray bank = new JSONArray(readAsset("questions.json"));
        ArrayList<Question> questions = new ArrayList<Question>();
        for (int i = 0; i < bank.length(); i++) {
            JSONObject item = bank.getJSONObject(i);
            Question question = new Question(item.getString("text"), item.optString("image", ""), item.getInt("difficulty"));
            JSONArray answers = item.getJSONArray("answers");
            for (int j = 0; j < answers.length(); j++) {
                JSONObject answer = answers.getJSONObject(j);
                question.answers.add(new Answer(answer.getString("text"), answer.getBoolean("right")));
            }
            questions.add(question);
        }
        config.questions.clear();
        config.questions.addAll(questions);
    }

    private String readAsset(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line).append('\n');
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
