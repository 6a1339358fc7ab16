/*
 * Covers the question picture with a 3 by 3 grid of house tiles; a tap hides one tile and plays a
 * sound. The constructor builds the grid once and keeps every tile in houses, so cover and
 * uncover, reached through the base class's reset and applyHelp, can show or hide all tiles
 * together. setQuestion hides the whole grid when the question has no picture.
 */
package com.zenlerix.logic.inputs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.managers.SoundPlayer;
import com.zenlerix.model.Question;

import java.util.ArrayList;

/** The picture lies under a grid of houses; a tap opens one. */
public class HouseInputController extends QuestionInputController {
    /**
     * Rows and columns alike, so 3 gives 9 tiles.
     */
    private static final int GRID_SIZE = 3;
    private LinearLayout grid;
    private ArrayList<View> houses = new ArrayList<View>();

    public HouseInputController(View view) {
        super(view);
        grid = (LinearLayout) view.findViewById(R.id.houseGrid);
        // Starts from an empty grid, so the rows built below are its only children.
        grid.removeAllViews();
        for (int r = 0; r < GRID_SIZE; r++) {
            LinearLayout row = new LinearLayout(view.getContext());
            // Height 0 with weight 1 splits the grid's height equally among the rows; the tiles
            // split each row's width the same way.
            grid.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            for (int c = 0; c < GRID_SIZE; c++) {
                ImageView house = new ImageView(view.getContext());
                house.setImageResource(R.drawable.tile_house);
                house.setScaleType(ImageView.ScaleType.FIT_XY);
                house.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // INVISIBLE keeps the tile's space, so the other houses stay in place
                        // while this one shows the picture beneath.
                        v.setVisibility(View.INVISIBLE);
                        SoundPlayer.getInstance(v.getContext()).play(R.raw.open_house);
                    }
                });
                row.addView(house, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                houses.add(house);
            }
        }
    }

    @Override
    public void setQuestion(Question question, Context context) {
        super.setQuestion(question, context);
        // Reads the image that super.setQuestion just loaded, so the super call has to come first.
        grid.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }

    @Override
    void cover() {
        setHousesVisibility(View.VISIBLE);
    }

    @Override
    void uncover() {
        setHousesVisibility(View.INVISIBLE);
    }

    private void setHousesVisibility(int visibility) {
        for (View house : houses) {
            house.setVisibility(visibility);
        }
    }
}
