/*
 * Turns the question's text answer into a spelling puzzle: slot tiles laid out one row per word,
 * and a two-row pool holding the answer's letters plus random extras. Each filled slot records
 * which pool tile it took, and that tile is hidden while placed, so clearing a slot just shows the
 * tile again. Once every slot is full the word is checked; a mismatch clears every slot not locked
 * by a hint and tells the listener to retry. A hint locks the right letter into the first slot
 * that lacks it, taking the tile from wherever it is.
 */
package com.zenlerix.logic.answers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.customComponents.AutoResizeTextView;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.model.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Spelling the single answer: one slot per letter (a row per word) and a shuffled pool of its
 * letters plus a few others. A pool letter goes to the first empty slot, a filled slot gives its
 * letter back. A full right word is right; a full wrong word is a retry: the slots clear, except
 * the letters a hint placed.
 */
public class WordsAnswerView extends AnswerView {
    /**
     * Random letters added beyond the answer's own, before rounding up to fill both pool rows.
     */
    private static final int EXTRA_LETTERS = 4;
    private static final int POOL_ROWS = 2;
    private static final int HINT_COLOR = Color.parseColor("#2E7D32");
    private String word;
    private ArrayList<TextView> slots = new ArrayList<TextView>();
    private ArrayList<TextView> pool = new ArrayList<TextView>();
    // Per slot: the pool tile whose letter it holds (null when empty), and whether a hint placed it.
    private TextView[] slotTiles;
    private boolean[] fixed;

    public WordsAnswerView(View view) {
        super(view);
    }

    @Override
    public void setQuestion(Question question, Context context) {
        // Words split on whitespace only decide the slot rows; the word to match drops all
        // whitespace, so 'home run' becomes HOMERUN, with seven slots in rows of 4 and 3.
        String[] words = question.getTextAnswer().toUpperCase().trim().split("\\s+");
        word = question.getTextAnswer().toUpperCase().replaceAll("\\s", "");
        slotTiles = new TextView[word.length()];
        fixed = new boolean[word.length()];
        // Every row gets the longest word's weight sum, so all tiles share one width and shorter
        // rows stay centered with space at both ends.
        int rowSize = 0;
        for (String w : words) {
            rowSize = Math.max(rowSize, w.length());
        }
        LinearLayout slotRows = (LinearLayout) view.findViewById(R.id.answerSlots);
        slotRows.removeAllViews();
        for (String w : words) {
            LinearLayout row = addRow(slotRows, rowSize);
            for (int i = 0; i < w.length(); i++) {
                // The slot's position in the flat list, captured so each listener clears its own
                // slot.
                final int index = slots.size();
                slots.add(addTile(row, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty slots and slots locked by a hint ignore taps.
                        if (canAnswer() && slotTiles[index] != null && !fixed[index]) {
                            clearSlot(index);
                            play(R.raw.move_letter_to_options);
                        }
                    }
                }));
            }
        }
        ArrayList<Character> letters = new ArrayList<Character>();
        for (char c : word.toCharArray()) {
            letters.add(c);
        }
        Random random = new Random();
        // Rounds up so both rows are equal: HOMERUN has 7 letters, (7 + 4 + 1) / 2 gives rows of
        // 6, so 12 tiles with 5 random letters.
        int poolRowSize = (word.length() + EXTRA_LETTERS + POOL_ROWS - 1) / POOL_ROWS;
        while (letters.size() < poolRowSize * POOL_ROWS) {
            // Extras may repeat answer letters; the check compares text only, so any tile with the
            // right letter counts.
            letters.add((char) ('A' + random.nextInt(26)));
        }
        Collections.shuffle(letters);
        LinearLayout poolRows = (LinearLayout) view.findViewById(R.id.letterOptions);
        poolRows.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < letters.size(); i++) {
            // A new pool row starts every poolRowSize tiles.
            if (i % poolRowSize == 0) {
                row = addRow(poolRows, poolRowSize);
            }
            final TextView tile = addTile(row, String.valueOf(letters.get(i)), null);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks for the first empty slot; when every slot is full the tap does
                    // nothing.
                    int slot = indexOf(null);
                    if (canAnswer() && slot >= 0) {
                        placeLetter(slot, tile);
                        play(R.raw.move_letter_to_answer);
                        checkWord();
                    }
                }
            });
            pool.add(tile);
        }
    }

    private LinearLayout addRow(LinearLayout parent, int size) {
        LinearLayout row = new LinearLayout(view.getContext());
        row.setGravity(Gravity.CENTER);
        row.setWeightSum(size);
        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private TextView addTile(LinearLayout row, String letter, View.OnClickListener onClick) {
        TextView tile = new AutoResizeTextView(view.getContext());
        tile.setTextSize(22);
        tile.setMaxLines(1);
        tile.setText(letter);
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(Color.BLACK);
        tile.setBackgroundResource(R.drawable.letter_tile);
        tile.setOnClickListener(onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(2, 2, 2, 2);
        row.addView(tile, params);
        return tile;
    }

    /**
     * Returns the first slot holding this tile, or with null the first empty slot; -1 if there is
     * none.
     */
    private int indexOf(TextView tile) {
        for (int i = 0; i < slotTiles.length; i++) {
            if (slotTiles[i] == tile) {
                return i;
            }
        }
        return -1;
    }

    private void placeLetter(int slot, TextView tile) {
        slotTiles[slot] = tile;
        slots.get(slot).setText(tile.getText());
        // INVISIBLE keeps the pool layout intact, so tiles do not shift while slots fill.
        tile.setVisibility(View.INVISIBLE);
    }

    private void clearSlot(int slot) {
        slotTiles[slot].setVisibility(View.VISIBLE);
        slotTiles[slot] = null;
        slots.get(slot).setText("");
    }

    private void checkWord() {
        // Only a full answer is judged.
        if (indexOf(null) >= 0) {
            return;
        }
        StringBuilder entered = new StringBuilder();
        for (TextView slot : slots) {
            entered.append(slot.getText());
        }
        if (entered.toString().equals(word)) {
            finishWithSound(true);
            return;
        }
        play(R.raw.wrong);
        for (int i = 0; i < slotTiles.length; i++) {
            if (!fixed[i]) {
                clearSlot(i);
            }
        }
        // Called after clearing, so the listener sees the slots already reset to the hint letters.
        listener.onInputRetry();
    }

    /** LetterHint: the first slot without its right letter gets it, taken from the pool or from another slot. */
    @Override
    public void applyHelp(HelpItem helpItem) {
        for (int i = 0; i < slotTiles.length; i++) {
            // Skips locked slots and slots already holding the right letter; with H, O, M placed
            // and the rest empty, slot 3 is the target and gets an E.
            if (fixed[i] || (slotTiles[i] != null && slotTiles[i].getText().charAt(0) == word.charAt(i))) {
                continue;
            }
            if (slotTiles[i] != null) {
                // A wrong letter in the target slot goes back to the pool first.
                clearSlot(i);
            }
            TextView tile = findTile(word.charAt(i));
            int from = indexOf(tile);
            // If the tile sits in another slot, that slot is emptied before the tile moves.
            if (from >= 0) {
                clearSlot(from);
            }
            placeLetter(i, tile);
            fixed[i] = true;
            slots.get(i).setTextColor(HINT_COLOR);
            // The hint may complete the word, so it is judged like a placed letter.
            checkWord();
            return;
        }
    }

    /** A pool tile with the letter, preferring one still in the pool over one in a slot that is not its own. */
    private TextView findTile(char letter) {
        TextView found = null;
        for (TextView tile : pool) {
            int slot = indexOf(tile);
            // The letter test comes first in both checks, so fixed is only indexed when the tile
            // is in a slot.
            if (tile.getText().charAt(0) == letter && slot < 0) {
                return tile;
            }
            if (tile.getText().charAt(0) == letter && !fixed[slot] && word.charAt(slot) != letter) {
                found = tile;
            }
        }
        return found;
    }

    @Override
    void showRightAnswer() {
        // Writes each letter straight into the slot texts without touching slotTiles or the pool.
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).setText(String.valueOf(word.charAt(i)));
        }
    }
}
