/*
 * Shows a name prompt and, on confirm, hands the name to the leaderboard client while a spinner
 * replaces the OK button. The name stored under usernameValue decides the call: while it is still
 * the default Guest the client registers, otherwise it renames. The dialog never dismisses itself;
 * after the tap the input stays locked until something else closes it.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baseball.quiz.appgame.usa.R;
import com.leaderboard.LeaderboardClient;
import com.wang.avi.AVLoadingIndicatorView;
import com.zenlerix.managers.LeaderboardManager;
import com.zenlerix.managers.PreferenceStore;

/**
 * Asks for a player name, then waits with a spinner on the leaderboard client: a "Guest" registers
 * (or logs in), a named player renames. The caller's leaderboard callback dismisses it.
 */
public class LoadingDialog extends Dialog {

    private EditText usernameInput;
    private Button okButton;
    private AVLoadingIndicatorView progress;

    public LoadingDialog(Context context) {
        super(context, R.style.AnimatingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        usernameInput = (EditText) findViewById(R.id.usernameInput);
        okButton = (Button) findViewById(R.id.usernameOk);
        progress = (AVLoadingIndicatorView) findViewById(R.id.usernameProgress);

        // Guest is both the default and the marker of a player not yet registered; it is read
        // once, so the register-or-rename choice is fixed for the dialog's life.
        final String stored = PreferenceStore.getInstance(getContext()).getString("usernameValue", "Guest");
        // A real name is prefilled for editing, while Guest leaves the field empty.
        if (!stored.equals("Guest"))
            usernameInput.setText(stored);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = usernameInput.getText().toString().trim();
                // Trimming comes first, so blank input and ' Guest ' are both refused with an
                // error on the field.
                if (name.isEmpty() || name.equals("Guest")) {
                    usernameInput.setError(getContext().getString(R.string.loadingDialogInvalidName));
                    return;
                }
                // Locks the form so a second tap cannot send another request while the client
                // works.
                usernameInput.setEnabled(false);
                okButton.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                LeaderboardClient client = LeaderboardManager.getInstance(getContext()).getClient();
                if (stored.equals("Guest"))
                    client.register(name);
                else
                    client.rename(name);
            }
        });
    }
}
