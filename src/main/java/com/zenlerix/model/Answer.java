package com.zenlerix.model;

/**
 * One offered answer of a question. isRevealed() is true for a right answer: PlayActivity counts
 * the right answers of a question with it.
 */
public class Answer {
    private String text;
    private boolean revealed;

    public Answer(String text, boolean revealed) {
        this.text = text;
        this.revealed = revealed;
    }

    public String getText() {
        return text;
    }

    public boolean isRevealed() {
        return revealed;
    }
}
