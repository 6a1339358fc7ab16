package com.zenlerix.model;

/**
 * One offered answer of a question. PlayActivity counts the right answers of a question with
 * isCorrect().
 */
public class Answer {
    private String text;
    private boolean correct;

    public Answer(String text, boolean correct) {
        this.text = text;
        this.correct = correct;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }
}
