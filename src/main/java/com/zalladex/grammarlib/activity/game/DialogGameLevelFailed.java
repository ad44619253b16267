/*
 * Shows a fixed level-failed dialog: a title and a description, both set in bold. Nothing in it
 * changes with the game state, and the view is built in the constructor.
 */
package com.zalladex.grammarlib.activity.game;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Game;

public class DialogGameLevelFailed extends Dialog {
    private Context context;
    private Game game;

    public DialogGameLevelFailed(Context ctx, Game game) {
        super(ctx, R.style.MyLevelDialog);
        this.context = ctx;
        this.game = game;
        buildView();
    }

    public void buildView() {
        // Only the typefaces are set here. Both texts come unchanged from the layout.
        setContentView(R.layout.dialog_game_level_failed);
        TextView t = findViewById(R.id.TextViewLevelFailed);
        t.setTypeface(AppLib.typefaceBold);
        t = findViewById(R.id.TextViewLevelFailedDesc);
        t.setTypeface(AppLib.typefaceBold);
    }

    @Override
    public void onStop() {
        // Dismisses the dialog when it stops, so it is not left behind after its screen goes away.
        dismiss();
    }
}
