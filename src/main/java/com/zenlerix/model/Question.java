package com.zenlerix.model;

import java.util.ArrayList;

/**
 * A question of the bank. type and correctCount are set by PlayActivity (4: single answer to
 * spell, 5: one right answer among several, 6: several right answers).
 */
public class Question {
    public ArrayList<Answer> answers = new ArrayList<Answer>();
    public int type;
    public int correctCount;
    private String text;
    private String image;
    private int difficulty;

    public Question(String text, String image, int difficulty) {
        this.text = text;
        this.image = image == null ? "" : image;
        this.difficulty = difficulty;
    }

    public String getText() {
        return text;
    }

    /** Asset path of the question's picture, "" when it has none. */
    public String getImage() {
        return image;
    }

    /** 1 to 3. */
    public int getDifficulty() {
        return difficulty;
    }

    /** The text to spell for a single-answer question, "" otherwise. */
    public String getTextAnswer() {
        return answers.size() == 1 ? answers.get(0).getText() : "";
    }
}
