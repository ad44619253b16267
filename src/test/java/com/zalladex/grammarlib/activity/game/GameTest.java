/*
 * Plays the championship game through its screens and checks the game model's rules on lives,
 * rounds and points. Each test gets a fresh Screens fixture with a StubServer. The helpers advance
 * looper time with idle, assert on the latest dialog and read views: playRound answers one round,
 * nextRound confirms its completion and starts the next, board waits for leaderboard rows, and
 * find walks a view tree. Tests that change the shared first game or its saved progress undo that
 * at their end. The rules test uses its own game id instead.
 */
package com.zalladex.grammarlib.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.answerButton;
import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.idle;
import static com.zalladex.grammarlib.Screens.test;
import static com.zalladex.grammarlib.Screens.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.model.UserGame;
import com.zalladex.grammarlib.model.UserGameLevel;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The championship game from the main screen's tile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private StubServer server;
    private Screens s;

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        server = s.server;
    }

    @After
    public void tearDown() {
        s.close();
    }

    /** The leaderboard list on the screen once it holds `rows` rows. */
    private static ListView board(Activity a, int rows) throws InterruptedException {
        // The list is looked up again on every check because it may not exist yet, and the row
        // count must match exactly, so a partly filled board keeps the wait going.
        await(() -> {
            ListView l = a.findViewById(R.id.ListViewGameLeaderboard);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows;
        });
        return a.findViewById(R.id.ListViewGameLeaderboard);
    }

    /**
     * Depth-first, pre-order search: returns v itself when it matches, otherwise the first match
     * among its children in child order, or null when there is none; used to reach the EditText
     * inside an AlertDialog whose view has no known id.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static <D extends Dialog> D latest(Class<D> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with the dialog's string form, "null" when no dialog was ever shown, unless the
        // latest dialog has the given class and is still showing.
        assertTrue(String.valueOf(d), cls.isInstance(d) && d.isShowing());
        return cls.cast(d);
    }

    /** Cell i of the level grid (cells have ids 1, 2, 3...). */
    private static View cell(GameLevelActivity level, int i) {
        // The index is zero-based and the ids start at 1, so cell(level, 2) is the view with id 3.
        return level.findViewById(i + 1);
    }

    /** Plays the round that is about to start; a wrong answer at `wrongAt` (or none when -1). */
    private static void playRound(TestBaseActivity screen, String roundNo, int wrongAt) {
        // The round dialog is checked after 600 ms of looper time, and the screen's test is read
        // only after another 1500 ms; the label reads e.g. "Round 1/3".
        idle(600);
        assertEquals("Round " + roundNo, text(latest(DialogGameLevelNew.class).getWindow().getDecorView(), R.id.TextViewLevelNext));
        idle(1500);
        com.zalladex.grammarlib.model.Test test = test(screen);
        // With wrongAt = -1 every question is answered; otherwise the loop stops after index
        // wrongAt, so wrongAt = 0 answers only the first question.
        for (int i = 0; i < test.getQuestionCount() && (wrongAt < 0 || i <= wrongAt); i++) {
            idle(1000); // the next question comes a second after the answer
            Question q = test.getCurrentQuestion();
            // A wrong option is made by rotating the correct one, correct % size + 1: with 4
            // options, 2 gives 3 and 4 gives 1, so with two or more options it always differs from
            // the correct one.
            click(answerButton(screen, i == wrongAt ? q.getCorrect() % q.getOptions().size() + 1 : q.getCorrect()));
        }
        // One more second lets the last answer take effect before the caller looks for the next
        // dialog or screen.
        idle(1000);
    }

    /** Round completed: the dialog shows its number and points; "next round" starts the next one. */
    private static void nextRound(String roundNo) {
        idle(600);
        View dlg = latest(DialogGameLevelCompleted.class).getWindow().getDecorView();
        assertEquals("Round " + roundNo + " completed!", text(dlg, R.id.TextViewLevelCompleted));
        // Every round completed in these tests is expected to give 100 round points.
        assertEquals("100", text(dlg, R.id.TextViewLevelPoints));
        click(dlg.findViewById(R.id.ButtonNextLevel));
    }

    private static Game game() {
        // The first loaded game, shared by the tests of this class; its paid code and saved
        // progress are reset by the tests that change them.
        return ContentLoader.getGames().get(0);
    }

    // ---- jobs ----

    @Test
    public void playRoundsFromChampionshipTile() {
        MainActivity main = s.start(MainActivity.class, null);
        click(main.findViewById(R.id.ContChampionship));
        GameMainActivity games = s.next(main, GameMainActivity.class);
        assertEquals("Grammar challenge", text(games, R.id.TextViewGameName));
        assertEquals(" (3 rounds)", text(games, R.id.TextViewGameLevels));
        click(games.findViewById(R.id.TextViewNavigPlay));
        GameLevelActivity level = s.next(games, GameLevelActivity.class);
        assertEquals("Round 1: Present simple", text(cell(level, 0), R.id.TextViewLevelName));
        // A locked round's cell shows an empty name.
        assertEquals("", text(cell(level, 1), R.id.TextViewLevelName));

        // a locked round says so
        click(cell(level, 2).findViewById(R.id.ContLevel));
        assertEquals(level.getString(R.string.msg_level_locked), ShadowToast.getTextOfLatestToast());
        // Tapping a locked round only shows the toast and starts no screen.
        assertNull(shadowOf(level).getNextStartedActivity());

        // The play button opens the next open round, here round 1.
        click(level.findViewById(R.id.ButtonPlayNextLevel));
        GameTestActivity screen = s.next(level, GameTestActivity.class);
        playRound(screen, "1/3", -1);
        nextRound("1/3");
        // one life: the first wrong answer fails the round and closes the test
        playRound(screen, "2/3", 0);
        // The failed-round dialog must be the latest one; the screen then closes by itself within
        // 2300 ms of looper time.
        latest(DialogGameLevelFailed.class);
        idle(2300);
        assertTrue(screen.isFinishing());

        // round 1 is done with its points, round 2 unlocked, round 3 still locked
        s.back(level);
        // Saved progress is read fresh from storage so that it can be compared with what the level
        // grid shows after returning to it.
        UserGame user = new UserGame(game().getId());
        user.loadGame();
        // Only round 1 is stored; the failed round 2 leaves no result.
        assertEquals(1, user.getLevels().size());
        UserGameLevel done = user.getLevels().get(0);
        assertEquals(1, done.getLives());
        // The grid's total and the first cell's points both come from the saved round.
        assertEquals(String.valueOf(done.getTotalPoints()), text(level, R.id.TextViewTotalPoints));
        assertEquals(done.getTotalPoints() + " points", text(cell(level, 0), R.id.TextViewTotalPoints));
        assertEquals("Round 2: Past simple", text(cell(level, 1), R.id.TextViewLevelName));
        assertEquals("", text(cell(level, 2), R.id.TextViewLevelName));
    }

    @Test
    public void gameOverPostsScoreAndLeaderboardRanksIt() throws Exception {
        // another player's better score is on the server already
        GameLeaderboardRestClient client = new GameLeaderboardRestClient(AppLib.getContext());
        // A one-element array lets the lambda set the flag that await reads.
        boolean[] posted = {false};
        // The listener's first argument is stored, so await returns once the post reports success.
        client.setOnResponseRetrievedListener((s, b, r) -> posted[0] = s);
        client.postResult(new GameLeaderboardRequest(1, "Top", 5000, "GB", "", "x", 3, 1000));
        await(() -> posted[0]);

        GameLevelActivity level = s.start(GameLevelActivity.class,
                new Intent(AppLib.getContext(), GameLevelActivity.class).putExtra(Constants.BUNDLE_OBJ_GAME, game()));
        click(level.findViewById(R.id.ButtonPlayNextLevel));
        GameTestActivity screen = s.next(level, GameTestActivity.class);
        playRound(screen, "1/3", -1);
        nextRound("1/3");
        playRound(screen, "2/3", -1);
        nextRound("2/3");
        playRound(screen, "3/3", -1);
        GameOverActivity over = s.next(screen, GameOverActivity.class);
        UserGame user = new UserGame(1);
        user.loadGame();
        assertEquals(String.valueOf(user.getTotalPoints()), text(over, R.id.TextViewTotalPoints));
        // Three rounds at 100 each make the 300 level points.
        assertEquals("300", text(over, R.id.TextViewLevelPoints));

        // no nickname yet: it is asked for; a too short one is refused
        for (String nick : new String[]{"Al", "Ann"}) {
            click(over.findViewById(R.id.ButtonPostResultLeaderboard));
            AlertDialog ask = latest(AlertDialog.class);
            find(ask.getWindow().getDecorView(), EditText.class).setText(nick);
            click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        assertEquals(over.getString(R.string.err_nickname), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", AppLib.getUser_2().getNick());
        // The score from this game ranks behind the "Top" score posted at the start.
        await(() -> text(over, R.id.TextViewPostResultLeaderboardVal).equals("2. place in the leaderboard"));
        // Two rows are expected, "Top" first and then "Ann" with this game's total points.
        ListView list = board(over, 2);
        assertEquals("Top", text(list.getAdapter().getView(0, null, list), R.id.TextViewNickName));
        assertEquals("Ann", text(list.getAdapter().getView(1, null, list), R.id.TextViewNickName));
        assertEquals(String.valueOf(user.getTotalPoints()), text(list.getAdapter().getView(1, null, list), R.id.TextViewTotalPointsVal));

        // the games screen: the best score, and the leaderboard behind its toggle
        GameMainActivity games = s.start(GameMainActivity.class, null);
        // The games screen shows this game's total as its record.
        assertTrue(text(games, R.id.TextViewGameRecord).contains(user.getTotalPoints() + " points"));
        click(games.findViewById(R.id.TextViewNavigBestScore));
        // The first toggle click shows the board with its two rows and hides the header.
        board(games, 2);
        assertEquals(View.GONE, games.findViewById(R.id.TextViewGameLeaderboardHeader).getVisibility());
        // A second click hides the board again; the view with id 100 must then be gone.
        click(games.findViewById(R.id.TextViewNavigBestScore));
        assertEquals(View.GONE, games.findViewById(100).getVisibility());

        // all rounds done: start again clears them
        s.back(level);
        assertEquals(View.GONE, level.findViewById(R.id.ButtonPlayNextLevel).getVisibility());
        click(level.findViewById(R.id.ButtonStartAgain));
        // Confirming start-again resets the total to 0, locks round 2 again and shows the play
        // button again.
        click(latest(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0", text(level, R.id.TextViewTotalPoints));
        assertEquals("", text(cell(level, 1), R.id.TextViewLevelName));
        assertEquals(View.VISIBLE, level.findViewById(R.id.ButtonPlayNextLevel).getVisibility());
    }

    @Test
    public void roundWithALifeLeftIsCompletedAfterAWrongLastAnswer() {
        GameTestActivity screen = s.start(GameTestActivity.class,
                new Intent(AppLib.getContext(), GameTestActivity.class).putExtra(Constants.BUNDLE_OBJ_GAME, game()));
        // The field is set by reflection on the screen's private game object, so renaming "game"
        // or "lives" breaks this test.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "game"), "lives", 2); // a game with two lives
        playRound(screen, "1/3", 4); // the last of its five questions
        // With the second life the wrong last answer still completes round 1, so the usual dialog
        // with 100 points follows.
        nextRound("1/3");
        UserGame.gameStartAgain(game().getId()); // the other tests start with no round played
    }

    @Test
    public void leaderboardReplyAfterTheScreenWentToTheBackground() throws Exception {
        User user = AppLib.getUser_2();
        user.setNick("Ann");
        // A saved nickname lets the post go to the server straight away, without the nickname
        // dialog seen in the game-over test.
        user.persist();
        ActivityController<GameOverActivity> c = Robolectric.buildActivity(GameOverActivity.class,
                new Intent(AppLib.getContext(), GameOverActivity.class).putExtra(Constants.BUNDLE_OBJ_GAME, game())).setup();
        synchronized (server) { // the server answers once the screen is in the background
            // The click and the pause, save and stop all happen while the test holds the server's
            // monitor; await then checks that the reply still reaches the stopped screen.
            click(c.get().findViewById(R.id.ButtonPostResultLeaderboard));
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        await(() -> text(c.get(), R.id.TextViewPostResultLeaderboardVal).equals("1. place in the leaderboard"));
    }

    @Test
    public void paidGameOpensBuyDialogForUserWhoOwnsNothing() {
        // Marks the shared game as paid; the finally block clears the code again so the other
        // tests see a free game.
        game().setPaidCode(ProdManager.ITEM_PCKG_1);
        // the store's product list, as billing stored it earlier (nothing owned)
        PrefManager.getInstance().setProducts(Collections.singletonList(new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp")));
        try {
            GameMainActivity games = s.start(GameMainActivity.class, null);
            assertEquals("Unlock", text(games, R.id.TextViewNavigPlay));
            click(games.findViewById(R.id.TextViewNavigPlay));
            // Unlock starts no screen; the buy dialog is shown instead, and no full product is
            // owned.
            assertNull(shadowOf(games).getNextStartedActivity());
            latest(DialogBuy.class);
            assertFalse(ProdManager.hasFullProduct());
        } finally {
            game().setPaidCode("");
        }
    }

    // ---- rules ----

    @Test
    public void livesRoundsPointsAndGameOver() {
        // A separate game with id 9 but the shared game's levels keeps the progress saved here
        // apart from the other tests.
        Game g = new Game();
        g.setId(9);
        g.setLevels(game().getLevels());
        // start(1) begins at level index 1.
        g.start(1);
        assertEquals(Game.INITIAL_LIVES_COUNT, g.getLives());
        assertFalse(g.isGameOver());
        g.subLives(1);
        g.subLives(1);
        // Two lost lives leave 0, so INITIAL_LIVES_COUNT is 2.
        assertEquals(0, g.getLives());
        // nextLevel still succeeds from index 1 and moves to 2; after that the game is over, a
        // further nextLevel fails and the index stays 2.
        assertTrue(g.nextLevel());
        assertTrue(g.isGameOver());
        assertFalse(g.nextLevel());
        assertEquals(2, g.getLevelIndex());

        // a completed round: (100 - whole seconds) x 2 time points, 100 for the round, 20 a life left
        g.start(0);
        // The same round is saved twice, at 30500 ms and at 10000 ms; only the later result is
        // kept.
        g.persistUserLevel(30500);
        UserGameLevel first = g.persistUserLevel(10000); // played again: replaces the result
        // 10000 ms is 10 whole seconds, so (100 - 10) x 2 = 180 time points; with 100 for the
        // round, the 300 total leaves 20 lives points.
        assertEquals(180, first.getTimePoints());
        assertEquals(300, first.getTotalPoints());
        g.nextLevel();
        g.subLives(1);
        // Round two takes 50000 ms, 50 seconds, for (100 - 50) x 2 = 100 time points.
        g.persistUserLevel(50000);

        UserGame user = new UserGame(9);
        user.loadGame();
        assertEquals(2, user.getLevels().size());
        assertEquals(2, user.getNextOpenLevelIndex());
        // Time points are 180 + 100 = 280 and level points 2 x 100 = 200. Round two's total is 500
        // - 300 = 200, so all 20 lives points come from round one. Total time is 10000 + 50000 =
        // 60000 ms because the replaced 30500 is not counted.
        assertEquals(280, user.getTimePoints());
        assertEquals(200, user.getLevelPoints());
        assertEquals(20, user.getLivesPoints());
        assertEquals(500, user.getTotalPoints());
        assertEquals(60000, user.getTotalTime());
        // No result is stored for level 3.
        assertNull(user.getUserGameLevel(3));

        // Clears the saved rounds of game 9, so the total and the next open index fall back to 0.
        UserGame.gameStartAgain(9);
        user.loadGame();
        assertEquals(0, user.getTotalPoints());
        assertEquals(0, user.getNextOpenLevelIndex());
    }
}
