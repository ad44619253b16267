/*
 * Shows the end-of-level dialog. It displays the finished level's position as "n/total" and the
 * level's total, time and level points, and reports the player's choice back through
 * OnButtonClickListener. The constructor builds the whole view at once from the Game and
 * UserGameLevel passed in, so both must be ready before the dialog is created. The owner registers
 * a listener to find out whether to go on to the next level or close.
 */
package com.zalladex.grammarlib.activity.game;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.UserGameLevel;

public class DialogGameLevelCompleted extends Dialog implements View.OnClickListener {
    private Context context;
    private Game game;
    private UserGameLevel gameLevel;

    /**
     * Called from onClick with no null check, so setOnButtonClickListener must run before the user
     * can press a button.
     */
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        // next = true if NEXT button is clicked, otherwise CLOSE button is clicked
        void OnButtonClick(boolean next);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public DialogGameLevelCompleted(Context ctx, Game game, UserGameLevel gameLevel) {
        super(ctx, R.style.MyLevelDialog);
        this.context = ctx;
        this.game = game;
        this.gameLevel = gameLevel;
        buildView();
    }

    public void buildView() {
        setContentView(R.layout.dialog_game_level_completed);
        TextView tLevelNext = findViewById(R.id.TextViewLevelCompleted);
        tLevelNext.setTypeface(AppLib.typefaceBold);
        Button b = findViewById(R.id.ButtonNextLevel);
        b.setTypeface(AppLib.typefaceBold);
        b.setOnClickListener(this);
        // Turns the zero-based level index into a 1-based position over the level count. For
        // example, index 2 in a five-level game gives "3/5".
        String levelNo = String.valueOf(game.getLevelIndex()+1) + "/" + String.valueOf(game.getLevels().size());
        // The string resource is a format pattern with one string placeholder, which receives the
        // "n/total" text.
        String s = String.format(context.getString(R.string.game_dialog_level_completed), levelNo);
        tLevelNext.setText(s);
        TextView t = findViewById(R.id.TextViewTotalPointsLabel);
        t.setTypeface(AppLib.typefaceLite);
        t = findViewById(R.id.TextViewTotalPoints);
        t.setTypeface(AppLib.typefaceBold);
        // Total, time and level points come from the UserGameLevel given to the constructor. They
        // are read once here, so later changes to that object are not shown.
        t.setText(String.valueOf(gameLevel.getTotalPoints()));
        t = findViewById(R.id.TextViewTimePointsLabel);
        t.setTypeface(AppLib.typefaceLite);
        t = findViewById(R.id.TextViewTimePoints);
        t.setTypeface(AppLib.typefaceLite);
        t.setText(String.valueOf(gameLevel.getTimePoints()));
        t = findViewById(R.id.TextViewLevelPoints);
        t.setTypeface(AppLib.typefaceLite);
        ((TextView)findViewById(R.id.TextViewLevelPointsLabel)).setTypeface(AppLib.typefaceLite);
        t.setText(String.valueOf(gameLevel.getLevelPoints()));
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. Passing true means go to the next level and false
        // means close.
        if (v.getId()==R.id.ButtonNextLevel) {
            //notify the parent activity
            listener.OnButtonClick(true);
        }
        else if (v.getId()==R.id.ButtonClose) {
            //notify the parent activity
            listener.OnButtonClick(false);
        }
    }


    @Override
    public void onStop() {
        // Dismisses the dialog whenever it stops, so it never outlives the screen that showed it.
        dismiss();
    }
}
