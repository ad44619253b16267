/*
 * Shows a game's levels as a grid of tiles, three per row, with totals for total, time and level
 * points. The rows and tiles are built once in onCreate from the Game passed in the intent.
 * loadData then refills the tiles from stored UserGame progress on every resume: tiles up to the
 * next open level are unlocked, finished ones get a check and their points, and the rest are
 * locked. Taps on a tile, the play button or the start-again button go through a shared onClick,
 * which opens GameTestActivity with a level index or resets the progress.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.GameLevel;
import com.zalladex.grammarlib.model.UserGame;
import com.zalladex.grammarlib.model.UserGameLevel;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class GameLevelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of tiles per row. A new row starts whenever the level index is a multiple of this.
     */
    private static final int LEVEL_COLUMNS = 3;

    private Game game;
    private UserGame userGame;
    /**
     * One tile per level, indexed by level position. buildItemView fills it and loadData reads it,
     * so buildView must run before loadData (onCreate runs before onResume).
     */
    private RelativeLayout[] viewLevel;

    //view items
    private TextView tTotalPoints;
    private TextView tTimePoints;
    private TextView tLevelPoints;
    private Button bPlay;
    private Button bStartAgain;

    private int scrWidth;
    private int scrHeight;

    // to prevent double click to open new activity
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.activity_game_level);
        //action bar
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        // detect screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        scrHeight = dm.heightPixels;
        scrWidth = dm.widthPixels;
        Intent i = getIntent();
        // The intent must carry extras with the Game stored as a Serializable under this key.
        // Without extras this line throws.
        game = (Game)i.getExtras().getSerializable(Constants.BUNDLE_OBJ_GAME);
        //build view
        buildView();
    }

    /**
     * Reloads progress on each resume, so the tiles show results saved while GameTestActivity was
     * open.
     */
    @Override
    public void onResume(){
        super.onResume();
        //load data
        loadData();
    }


    /**
     * Build the screen view
     */
    private void buildView(){
        viewLevel = new RelativeLayout[game.getLevels().size()];
        TextView t = findViewById(R.id.TextViewTotalPointsLabel);
        t.setTypeface(AppLib.typefaceNormal);
        tTotalPoints = findViewById(R.id.TextViewTotalPoints);
        tTotalPoints.setTypeface(AppLib.typefaceBold);
        t = findViewById(R.id.TextViewTimePointsLabel);
        t.setTypeface(AppLib.typefaceLite);
        tTimePoints = findViewById(R.id.TextViewTimePoints);
        tTimePoints.setTypeface(AppLib.typefaceBold);
        bPlay = findViewById(R.id.ButtonPlayNextLevel);
        bPlay.setTypeface(AppLib.typefaceBold);
        bPlay.setOnClickListener(this);
        bStartAgain = findViewById(R.id.ButtonStartAgain);
        bStartAgain.setTypeface(AppLib.typefaceBold);
        bStartAgain.setOnClickListener(this);
        tLevelPoints = findViewById(R.id.TextViewLevelPoints);
        tLevelPoints.setTypeface(AppLib.typefaceBold);
        t = findViewById(R.id.TextViewLevelPointsLabel);
        t.setTypeface(AppLib.typefaceLite);
        LinearLayout rowLayout = null;
        int rowHeight = (int) getResources().getDimension(R.dimen.game_level_height);
        int idParentLayout = 0;
        RelativeLayout ll = findViewById(R.id.ContLevelItems);
        // For example, seven levels start rows at i = 0, 3 and 6, with ids 100, 103 and 106. Row
        // 103 is placed below 100, row 106 below 103, and the last row holds one tile.
        for (int i = 0; i < game.getLevels().size(); i++) {
            int viewId = 0;
            RelativeLayout.LayoutParams relParams;
            if (i % LEVEL_COLUMNS == 0) {
                rowLayout = new LinearLayout(this);
                viewId = i + 100;
                rowLayout.setId(viewId);
                relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
                // The first row has no earlier row id yet, so it gets no BELOW rule and sits at
                // the top of the container.
                if (idParentLayout > 0) {
                    relParams.addRule(RelativeLayout.BELOW, idParentLayout);
                }
                rowLayout.setLayoutParams(relParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(rowLayout);
                idParentLayout=viewId;
            }
            // rowLayout is never null here, because i = 0 always takes the branch above first.
            // Tile ids are i+1 and row ids i+100, so the two ranges do not meet with fewer than
            // 100 levels.
            rowLayout.addView(buildItemView(i));
        }

    }

    private View buildItemView(int i){
        viewLevel[i] = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_game_level_item, null);
        viewLevel[i].setId(i+1);
        // Zero width with weight 1 shares the row width equally among its tiles. With no
        // weightSum, a short last row spreads its tiles across the full width.
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        RelativeLayout l = (RelativeLayout)viewLevel[i].findViewById(R.id.ContLevel);
        // The tag holds the level position that onClick reads back. It must be an Integer for the
        // cast there.
        l.setTag(i);
        l.setOnClickListener(this);
        viewLevel[i].setLayoutParams(layParam);
        return  viewLevel[i];
    }

    /**
     * Load data to screen view
     */
    private void loadData() {
        // A fresh UserGame is built and loaded each time, so stored progress is read again rather
        // than kept from earlier.
        userGame = new UserGame(game.getId());
        userGame.loadGame();
        tTotalPoints.setText(String.valueOf(userGame.getTotalPoints()));
        tTimePoints.setText(String.valueOf(userGame.getTimePoints()));
        tLevelPoints.setText(String.valueOf(userGame.getLevelPoints()));
        int openLevelIndex = userGame.getNextOpenLevelIndex();
        for (int i=0; i<game.getLevels().size(); i++) {
            // A level is unlocked when its index is at most the next open index. For example, an
            // open index of 2 unlocks tiles 0, 1 and 2 and locks 3 and up.
            boolean vis = openLevelIndex >= i;
            GameLevel e = game.getLevels().get(i);
            UserGameLevel userLevel = userGame.getUserGameLevel(e.getId());
            ImageView iv = (ImageView)viewLevel[i].findViewById(R.id.ImageViewLevelIcon);
            TextView t = (TextView)viewLevel[i].findViewById(R.id.TextViewLevelName);
            TextView tLevelDetail = (TextView)viewLevel[i].findViewById(R.id.TextViewTotalPoints);
            if (vis) {
                t.setTypeface(AppLib.typefaceNormal);
                t.setText(e.getName());
                // A stored UserGameLevel means the level has a result, which gets a check icon and
                // its points. An unlocked level that has not been played shows only its name.
                if (userLevel!=null) {
                    tLevelDetail.setTypeface(AppLib.typefaceBold);
                    tLevelDetail.setText(String.valueOf(userLevel.getTotalPoints()) + " " + getString(R.string.t_points_5));
                    iv.setImageResource(R.drawable.yes);
                }
                else {
                    // Tiles are reused on every reload, for example after start-again, so the icon
                    // and detail text are cleared explicitly. Resource id 0 removes the image.
                    iv.setImageResource(0);
                    tLevelDetail.setText("");
                }
            }
            else {
                iv.setImageResource(R.drawable.lock);
                t.setText("");
                tLevelDetail.setText("");
            }
        }
        // When every level has a user record, the play button is swapped for start-again. For
        // example, six levels with six records shows start-again.
        if (game.getLevels().size()==userGame.getLevels().size()) {
            bStartAgain.setVisibility(View.VISIBLE);
            bPlay.setVisibility(View.GONE);
        }
        else {
            bStartAgain.setVisibility(View.GONE);
            bPlay.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        // mis-clicking prevent code here
        long now = SystemClock.elapsedRealtime();
        // Ignores a click less than 500 ms after the last one that was handled. For example, taps
        // at 1000 ms and 1300 ms open only one screen.
        if (now - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId()==R.id.ContLevel) {
            // The tag is a level position, not a level id.
            int levelIndex = (int)v.getTag();
            // Checks again that the level is unlocked, because locked tiles still receive clicks.
            // A locked tap only shows a toast.
            if (levelIndex <= userGame.getNextOpenLevelIndex()) {
                Intent i = new Intent(this, GameTestActivity.class);
                i.putExtra(Constants.BUNDLE_OBJ_GAME, game);
                i.putExtra(Constants.BUNDLE_GAME_LEVEL_ID, levelIndex); //send game level index
                // With NO_HISTORY, the test activity is not kept in the back stack once the user
                // leaves it, so going back returns to this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityWithAnim(i);
            }
            else {
                ToastHandler.showToast(this, getString(R.string.msg_level_locked), Toast.LENGTH_SHORT);
            }
        }
        else if (v.getId()==R.id.ButtonPlayNextLevel) {
            // The play button always starts the next open level, whichever tile was last tapped.
            int levelIndex = userGame.getNextOpenLevelIndex(); //open next level
            Intent i = new Intent(this, GameTestActivity.class);
            i.putExtra(Constants.BUNDLE_OBJ_GAME, game);
            i.putExtra(Constants.BUNDLE_GAME_LEVEL_ID, levelIndex); //send game level index
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityWithAnim(i);
        }
        else if (v.getId()==R.id.ButtonStartAgain) {
            startAgain();
        }
    }


    /**
     * Asks for confirmation first. Yes clears the stored progress for this game, then loadData
     * redraws the tiles and buttons from the reset state. No just closes the dialog.
     */
    private void startAgain() {
        AlertDialog.Builder builder = Helper.getAlertDialogBuider(this);
        builder.setMessage(getString(R.string.dialog_game_start_again));
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                UserGame.gameStartAgain(game.getId());
                loadData();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }



}
