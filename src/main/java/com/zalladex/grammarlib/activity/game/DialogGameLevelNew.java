/*
 * Announces the level about to be played. The view is built once in the constructor and shows the
 * level's 1-based position over the level count, plus the name of the game's current level.
 */
package com.zalladex.grammarlib.activity.game;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Game;

public class DialogGameLevelNew extends Dialog {
    private Context context;
    private Game game;

    public DialogGameLevelNew(Context ctx, Game game) {
        super(ctx, R.style.MyLevelDialog);
        this.context = ctx;
        this.game = game;
        buildView();
    }

    public void buildView() {
        setContentView(R.layout.dialog_game_level_new);
        // For example, index 0 in a four-level game gives "1/4", which is put into the format
        // string in the dialog_level_number resource.
        String levelNo = String.valueOf(game.getLevelIndex()+1) + "/" + String.valueOf(game.getLevels().size());
        String currentLevelDesc = String.format(context.getString(R.string.dialog_level_number), levelNo);
        TextView tLevelNext = findViewById(R.id.TextViewLevelNext);
        tLevelNext.setTypeface(AppLib.typefaceBold);
        tLevelNext.setText(currentLevelDesc);
        tLevelNext = findViewById(R.id.TextViewLevelNextDetail);
        tLevelNext.setTypeface(AppLib.typefaceBold);
        // Reads the name from game.getCurrentLevel(), so the Game must already point at the level
        // being introduced when the dialog is built.
        tLevelNext.setText(game.getCurrentLevel().getName());
    }

    @Override
    public void onStop() {
        // Dismisses the dialog when it stops.
        dismiss();
    }
}
