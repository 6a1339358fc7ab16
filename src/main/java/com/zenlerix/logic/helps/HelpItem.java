package com.zenlerix.logic.helps;

import android.view.View;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.PlayActivity;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;

/**
 * A help button under the answers. Its type tells PlayActivity.onHelpUsed who applies it: 1 the
 * answer view, 2 the input controller, 3 five more seconds, 4 a pass. Each use costs the price
 * shown on it; an item hides itself when its uses for this question are spent.
 */
public abstract class HelpItem {
    public View view;
    protected Listener listener;
    int type;
    int price;
    int usesLeft;

    HelpItem(View view, int type, int nameRes, int priceRes, int uses) {
        this.view = view;
        this.type = type;
        this.usesLeft = uses;
        price = Integer.valueOf(view.getContext().getString(priceRes));
        ((TextView) view.findViewById(R.id.helpName)).setText(nameRes);
        ((TextView) view.findViewById(R.id.helpPrice)).setText(String.valueOf(price));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void use() {
        // Between questions and under dialogs the help would act on a question that is gone.
        if (!PlayActivity.isPlaying || usesLeft <= 0) {
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(view.getContext());
        int coins = store.getInt("coinsEarnedValue", 0);
        if (coins < price) {
            SoundPlayer.getInstance(view.getContext()).play(R.raw.out_of_coins);
            listener.onExitRequested();
            return;
        }
        store.putInt("coinsEarnedValue", coins - price);
        apply();
    }

    void apply() {
        usesLeft--;
        listener.onHelpUsed(type, this);
        refresh();
    }

    /** Hides the item once nothing is left for it to do on this question. */
    public void refresh() {
        if (usesLeft <= 0 && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            listener.onHelpItemHidden(this);
        }
    }

    /** Applies the help without taking coins. */
    public void useFreeHint() {
        if (usesLeft > 0) {
            apply();
        }
    }

    public interface Listener {
        void onHelpUsed(int helpType, HelpItem item);

        void onHelpItemHidden(HelpItem item);

        void onExitRequested();
    }
}
