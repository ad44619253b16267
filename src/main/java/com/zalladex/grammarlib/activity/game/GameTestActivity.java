/*
 * Runs one game as a chain of levels. Each level is a set of questions, and each wrong answer
 * costs one life. onCreate reads the Game and a starting level index from the intent, starts the
 * game and shows the new-level dialog. Dismissing that dialog builds and starts the level's test.
 * When the test ends, stop() picks one of three endings. With no lives left, the failed dialog
 * shows and then the activity finishes. At game over, GameOverActivity opens. Otherwise the
 * completed dialog's button moves to the next level and shows the new-level dialog again. Every
 * delayed show or dismiss does nothing once the base class's finishedBackgroundTask is set.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.UserGameLevel;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;

public class GameTestActivity extends TestBaseActivity implements View.OnClickListener {
	/**
	 * Handed to the base class's three-argument onCreate together with the false flag.
	 */
	private static final int DELAY_LOAD_NEXT_QUESTION = 1000;
	/**
	 * Delays below are in milliseconds, since they are passed to Handler.postDelayed.
	 */
	private static final int DIALOG_DELAY_BEFORE_SHOW = 500;
	private static final int DIALOG_SHOW_TIME_LEVEL_NEW = 2000;
	private static final int DIALOG_SHOW_TIME_LEVEL_FAILED = 2000;
	private Game game;
	private ImageView[] imgLives;
	private static final int NUMBER_OF_QUESTIONS = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, DELAY_LOAD_NEXT_QUESTION, false);
	
		// The intent must carry extras holding the Game under BUNDLE_OBJ_GAME, or this line fails.
		game = (Game)getIntent().getExtras().getSerializable(Constants.BUNDLE_OBJ_GAME);
		int levelIndex = getIntent().getIntExtra(Constants.BUNDLE_GAME_LEVEL_ID, 0);
		// Level index defaults to 0 when the extra is missing.
		game.start(levelIndex);
		
		// The level's questions are not built here; they load only when this dialog is dismissed.
		showDialogLevelNew(DIALOG_DELAY_BEFORE_SHOW, DIALOG_SHOW_TIME_LEVEL_NEW);
	}
	
	/**
	 * Builds a GAME test of NUMBER_OF_QUESTIONS from the current level's name and codes. On
	 * IOException it shows a toast and returns, so no question is shown.
	 */
	private void loadNextLevel() {		
		TestFactory tf = new TestFactory(EnumTestType.GAME);
		try {
			// The codes are passed as a new ArrayList built from the level's collection.
			Test test = tf.createTest(game.getCurrentLevel().getName(), new ArrayList<>(game.getCurrentLevel().getCodes()), NUMBER_OF_QUESTIONS);		
			setTest(test);
		} catch (IOException e) {
			ToastHandler.showToast(this, getString(R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);					
			return;
		}		
		// start test
		getTest().start();
		loadQuestion(false);
	}		

	
	/**
	 * Both delays count from this call. With 500 and 2000, the dialog appears at 500 ms, is
	 * dismissed at 2000 ms and is visible for about 1500 ms. If the flag is set before the show
	 * runs, the dialog never appears and the level never loads.
	 */
	protected void showDialogLevelNew(int delayBeforeShow, int showTime) {
		final DialogGameLevelNew dlg = new DialogGameLevelNew(this, game);
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() { public void run() { if (!finishedBackgroundTask) dlg.show(); }}, delayBeforeShow);	
		Runnable hideRunnable = new Runnable() {
			public void run() {
				if (dlg != null && dlg.isShowing() && !finishedBackgroundTask) {
					dlg.dismiss();
				}
			}
		};
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A dismiss that comes before the timer cancels the pending hide.
				handler.removeCallbacks(hideRunnable);
				loadNextLevel();
			}
		});
		handler.postDelayed(hideRunnable, showTime);
	}
	
	/**
	 * The dialog is not cancelable, so the button is the only way on from it. The button advances
	 * the level, schedules the next new-level dialog and then dismisses this one.
	 */
	protected void showDialogLevelCompleted(int delayBeforeShow, UserGameLevel userLevel) {
		final DialogGameLevelCompleted dlg = new DialogGameLevelCompleted(this, game, userLevel);
		dlg.setCancelable(false);
		
		dlg.setOnButtonClickListener(new DialogGameLevelCompleted.OnButtonClickListener() {
			@Override
			public void OnButtonClick(boolean next) {
				if (!finishedBackgroundTask) {
					game.nextLevel();
					showDialogLevelNew(DIALOG_DELAY_BEFORE_SHOW, DIALOG_SHOW_TIME_LEVEL_NEW);
					dlg.dismiss();
				}
			}
		});
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() { public void run() { if (!finishedBackgroundTask) dlg.show(); }}, delayBeforeShow);
	}
	
	/**
	 * Uses the same show and auto-hide timeline as showDialogLevelNew. On dismiss it waits 200 ms
	 * and then finishes the activity.
	 */
	protected void showDialogLevelFailed(int delayBeforeShow, int showTime) {
		final DialogGameLevelFailed dlg = new DialogGameLevelFailed(this, game);
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() { public void run() { if (!finishedBackgroundTask) dlg.show(); }}, delayBeforeShow);	
		Runnable hideRunnable = new Runnable() {
			public void run() {
				if (dlg != null && dlg.isShowing() && !finishedBackgroundTask) {
					dlg.dismiss();
				}
			}
		};
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(hideRunnable);
				
				new Handler().postDelayed(new Runnable() { public void run() {
					finishWithAnim();	
			    }}, 200);
			}
		});
		handler.postDelayed(hideRunnable, showTime);
	}
	
	/**
	 * Chooses the ending by the lives left: none means the level failed, otherwise the game is
	 * either over or the level is complete.
	 */
	@Override
	public void stop() {		
		// Stops the test before its duration is read in the branches below.
		getTest().stop(false);
		
		EnumSound endSound = null;
		// Lives are checked before isGameOver, so running out of lives always takes the failed
		// path.
		if (game.getLives() <= 0) {
			endSound = EnumSound.GAME_OVER;
			showDialogLevelFailed(0, DIALOG_SHOW_TIME_LEVEL_FAILED);
		}
		else if (game.isGameOver()) {
			endSound = EnumSound.GAME_OVER;
			
			// build userlevel - count points
			game.persistUserLevel(getTest().getUserTest().getDuration());	
			
			Intent i = new Intent(this, GameOverActivity.class);
			i.putExtra(Constants.BUNDLE_OBJ_GAME, game);
			startActivityWithAnim(i);
			finish();  
		}
		else {
			endSound = EnumSound.LEVEL_COMPLETE;
			// build userlevel - count points
			UserGameLevel userLevel = game.persistUserLevel(getTest().getUserTest().getDuration());											
			showDialogLevelCompleted(DIALOG_DELAY_BEFORE_SHOW, userLevel);
		}
		// Every branch sets endSound; it plays only when app sounds are enabled.
		if (endSound != null && getPrefManager().isAppSoundsEnabled()) player.playSound(endSound, false);	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed(getString(R.string.dialog_quit_game_txt));
	}
	
	@Override
	protected boolean answerHandler(boolean isCorrect) {
		boolean nextQuestion = true;
		if (!isCorrect) {
			game.subLives(1);
			if (game.getLives() <= 0) {
				nextQuestion = false;
			}
		}
		return nextQuestion;
	}
}
