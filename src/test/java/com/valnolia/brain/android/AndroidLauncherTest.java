/*
 * Robolectric tests of the game screen activity: each test first starts the menu, then launches
 * AndroidLauncher with a game number extra and drives the libGDX game through GdxHost, which plays
 * the GL thread, draws frames for real time and dispatches touches. Assertions read the header
 * text views, the current stage's actors found by their integer user objects, the latest dialog,
 * stored best scores and the values the games client holds for leaderboards. Timed waits let the
 * game's timers fire, and the main looper is then idled so that work posted to the UI thread lands
 * before the checks.
 */
package com.valnolia.brain.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.valnolia.brain.MyGdxGame;
import com.valnolia.brain.android.activity.MenuActivity;
import com.valnolia.brain.android.preferences.MyPreferences;
import com.valnolia.screens.Game3;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Instrumenting AndroidGraphics lets Robolectric apply GdxHost.ShadowGraphics, whose checkGL20
 * returns true, so the libGDX view can be created without a real GL context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android.AndroidGraphics", shadows = GdxHost.ShadowGraphics.class)
public class AndroidLauncherTest {

    /**
     * The menu started before every test; its context saves preferences before a launch and its
     * games client is read for leaderboard values.
     */
    private MenuActivity menu;
    /**
     * controller, launcher and host are replaced on each startGame, so a test that starts two
     * games works only with the latest.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private GdxHost host;

    /**
     * Runs before every test so each game launch has a started menu to launch from; idling the
     * main looper runs the work the menu posted during setup.
     */
    @Before
    public void startMenu() {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches the game activity with the "game" extra (1 to 3 pick a game, 0 picks one of them at
     * random), attaches a GdxHost, which creates the game, and draws one frame so the first screen
     * has its actors.
     */
    private void startGame(int game) {
        controller = Robolectric.buildActivity(AndroidLauncher.class,
                new Intent(menu, AndroidLauncher.class).putExtra("game", game)).setup();
        launcher = controller.get();
        host = new GdxHost(launcher);
        host.frame();
    }

    private String text(int id) {
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }

    private Array<Actor> actors() {
        return host.stage().getActors();
    }

    /** The topmost actor of the current stage whose user object is the given tag or code. */
    private Actor square(int tag) {
        Array<Actor> actors = actors();
        // Scans from the end because later actors draw on top, so the newest actor with the tag
        // wins; returns null when no actor has it.
        for (int i = actors.size - 1; i >= 0; i--) {
            // Comparing from the Integer side also copes with a null user object: untagged actors
            // never match.
            if (Integer.valueOf(tag).equals(actors.get(i).getUserObject())) {
                return actors.get(i);
            }
        }
        return null;
    }

    private int count(int tag) {
        // Counts every actor carrying the tag; Match Squares gives several squares the same code
        // 1.
        int count = 0;
        for (Actor actor : actors()) {
            if (Integer.valueOf(tag).equals(actor.getUserObject())) {
                count++;
            }
        }
        return count;
    }

    private Dialog gameOver() {
        // The newest dialog is taken and checked for the score view, so a test fails here if some
        // other dialog is on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tvDialogYourScore));
        return dialog;
    }

    private String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private long leaderboard(int id) {
        // Reads the value the games client holds for the leaderboard whose id is the given string
        // resource; -1 means nothing was submitted.
        return Games.Leaderboards.getAllLeaderboardsIntent(menu.getApiClient()).getLongExtra(menu.getString(id), -1);
    }

    @Test
    public void headerShowsTheGameItsBestScoreAndTheGameView() {
        // Saving through the menu context before launch shows the header reads the stored best
        // score at start.
        MyPreferences.saveBestScore(MyPreferences.GAMES.GAME2, 7, menu);
        startGame(2);
        assertEquals("Sequence", text(R.id.tvLevel));
        assertEquals("Best score: 7", text(R.id.tvBestScore));
        // The libGDX view must be the first child of the game container.
        assertEquals(((AndroidGraphics) launcher.getGraphics()).getView(), ((ViewGroup) launcher.findViewById(R.id.containerGame)).getChildAt(0));
    }

    @Test
    public void gameZeroPicksOneOfTheThree() {
        startGame(0);
        // Game 0 chooses at random, so any of the three titles is accepted.
        assertTrue(Arrays.asList("Last Square", "Sequence", "Match Squares").contains(text(R.id.tvLevel)));
    }

    @Test
    public void helpShowsTheRunningGame() {
        startGame(3);
        // The help dialog names the running game (3 is Match Squares) and its preview animation is
        // already running.
        launcher.findViewById(R.id.imgHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Match Squares", dialogText(help, R.id.tvTitleGame));
        assertTrue(dialogText(help, R.id.tvDescriptionGame).startsWith("Try to repeat"));
        assertTrue(((AnimationDrawable) help.findViewById(R.id.imgGame).getBackground()).isRunning());
    }

    @Test
    public void homeAndBackLeaveWithTheSlideOutAndKeepTheMusic() throws Exception {
        startGame(1);
        // Home finishes the activity with the slide-right transition pair.
        launcher.findViewById(R.id.btnHome).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        assertTrue(launcher.isFinishing());
        assertEquals(R.anim.slide_in_right, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadow.getPendingTransitionExitAnimationResourceId());
        // The libGDX pause waits on the GL thread, so it runs while GdxHost draws; no stopped
        // service afterwards means leaving a game keeps the music.
        host.whileDrawing(() -> controller.pause());
        assertNull(shadowOf(menu.getApplication()).getNextStoppedService());

        // Back behaves like home for a second game; startGame has replaced controller, launcher
        // and host.
        startGame(2);
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
        host.whileDrawing(() -> controller.pause());
        assertNull(shadowOf(menu.getApplication()).getNextStoppedService());
    }

    @Test
    public void scoreAndLevelReachTheHeader() throws Exception {
        startGame(3);
        MyGdxGame game = (MyGdxGame) Gdx.app.getApplicationListener();
        // setScore on the test thread reaches the header only after the main looper runs.
        game.setScore(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Score: 5", text(R.id.tvCurrentScrore));
        // setLevel is called from another thread, as the game's render thread would call it, and
        // the header is checked only after that thread ends and the looper idles.
        FutureTask<Void> fromGameThread = new FutureTask<>(() -> game.setLevel(4), null);
        new Thread(fromGameThread).start();
        fromGameThread.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level: 4", text(R.id.tvLevel));
    }

    /**
     * Touches the only square for a point, waits for the next round, then touches square 1 again
     * although square 2 is now the newest, and waits for the game-over dialog.
     */
    private Dialog scoreOneThenLoseLastSquare() throws InterruptedException {
        startGame(1);
        host.touch(square(1));
        host.run(1400);
        host.touch(square(1));
        host.run(1700);
        return gameOver();
    }

    @Test
    public void gameOverSavesAHigherScoreSubmitsAndSharesIt() throws Exception {
        Dialog dialog = scoreOneThenLoseLastSquare();
        // With no stored best the dialog shows 1 against the old best 0, and header, preference
        // and leaderboard all take 1.
        assertEquals("1", dialogText(dialog, R.id.tvDialogYourScore));
        assertEquals("0", dialogText(dialog, R.id.tvDialogBestScore));
        assertEquals("Best score: 1", text(R.id.tvBestScore));
        assertEquals(1, MyPreferences.getBestScore(MyPreferences.GAMES.GAME1, launcher));
        assertEquals(1, leaderboard(R.string.leaderboard_best_score_game_1));

        // Share starts a plain-text send intent whose text begins with the score.
        dialog.findViewById(R.id.btnDialogShare).performClick();
        Intent share = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I've got 1 scores"));

        // Home from the dialog finishes the activity.
        dialog.findViewById(R.id.btnDialogHome).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void gameOverKeepsABetterBestAndTryAgainGoesOn() throws Exception {
        // A stored best of 3 beats the round's 1: the dialog shows both values and neither header
        // nor preference changes.
        MyPreferences.saveBestScore(MyPreferences.GAMES.GAME1, 3, menu);
        Dialog dialog = scoreOneThenLoseLastSquare();
        assertEquals("1", dialogText(dialog, R.id.tvDialogYourScore));
        assertEquals("3", dialogText(dialog, R.id.tvDialogBestScore));
        assertEquals("Best score: 3", text(R.id.tvBestScore));
        assertEquals(3, MyPreferences.getBestScore(MyPreferences.GAMES.GAME1, launcher));

        // Try again closes the dialog and keeps the activity running.
        dialog.findViewById(R.id.btnDialogTryAgain).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void lastSquareScoresTheNewestAndEndsOnAnOlderOne() throws Exception {
        startGame(1);
        // Texture count after the first frame; the final check shows a full round plus reset
        // leaves it unchanged.
        int textures = Texture.getNumManagedTextures();
        assertEquals(1, actors().size);
        host.touch(square(1));
        host.run(1400);
        assertEquals("Score: 1", text(R.id.tvCurrentScrore));
        // A good touch adds a second square, tagged 2, at a different spot from the first.
        assertEquals(2, actors().size);
        Actor first = square(1);
        Actor second = square(2);
        assertTrue(first.getX() != second.getX() || first.getY() != second.getY());

        // Touching the older square ends the round: the next frame adds actor 2 over the newest
        // square and actor 3 over the touched one.
        host.touch(first);
        host.frame();
        Actor reveal = actors().get(2);
        Actor lose = actors().get(3);
        assertEquals(second.getX(), reveal.getX(), 0f);
        assertEquals(second.getY(), reveal.getY(), 0f);
        assertEquals(first.getX(), lose.getX(), 0f);
        assertEquals(first.getY(), lose.getY(), 0f);
        host.run(1700);
        // The dialog keeps the final score 1 while the header already shows 0.
        assertEquals("1", dialogText(gameOver(), R.id.tvDialogYourScore));
        assertEquals("Score: 0", text(R.id.tvCurrentScrore));
        // 700 ms later the stage is back to one square tagged 1.
        host.run(700);
        assertEquals(1, actors().size);
        assertEquals(1, square(1).getUserObject());
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    @Test
    public void aWrongTouchRightAfterAGoodOneStillEndsTheGame() throws Exception {
        startGame(1);
        host.touch(square(1));
        host.run(1400);
        host.touch(square(2));
        host.touch(square(1));
        host.run(1700);
        assertNotNull(gameOver());
    }

    @Test
    public void splashShowsBetweenRoundsThenTheGameTakesTouchesAgain() throws Exception {
        startGame(1);
        // Shader count before the splash; the later check shows the splash leaves it unchanged.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        host.touch(square(1));
        // Splash frames appear within 600 ms of a good touch; totals equal 100 ms apart at 1300 ms
        // mean the splash stopped drawing.
        host.run(600);
        assertTrue(splashFrames() > 0);
        host.run(700);
        int frames = splashFrames();
        host.run(100);
        assertEquals(frames, splashFrames());
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        // After the splash, touches reach the game again: square 2 is the newest and scores a
        // second point.
        host.touch(square(2));
        host.run(700);
        assertEquals("Score: 2", text(R.id.tvCurrentScrore));
    }

    /**
     * Counts log items with tag "Log" and message "render"; the total grows with every splash
     * frame drawn.
     */
    private int splashFrames() {
        int frames = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Log")) {
            if (item.msg.equals("render")) {
                frames++;
            }
        }
        return frames;
    }

    @Test
    public void sequenceAddsEachRoundAndEndsOutOfOrder() throws Exception {
        startGame(2);
        int textures = Texture.getNumManagedTextures();
        // Round one needs square 1; the score is 1 and a square 2 appears.
        host.touch(square(1));
        host.run(1400);
        assertEquals("Score: 1", text(R.id.tvCurrentScrore));
        // Round two needs 1 then 2; the score reaches 3 and a third square appears, with no new
        // textures.
        host.touch(square(1));
        host.touch(square(2));
        host.run(1400);
        assertEquals("Score: 3", text(R.id.tvCurrentScrore));
        assertNotNull(square(3));
        assertEquals(3, actors().size);
        assertEquals(textures, Texture.getNumManagedTextures());

        // Starting round three with 2 breaks the order and ends the game at 3; 700 ms later one
        // actor is left.
        host.touch(square(2));
        host.run(1700);
        assertEquals("3", dialogText(gameOver(), R.id.tvDialogYourScore));
        host.run(700);
        assertEquals(1, actors().size);
    }

    @Test
    public void matchSquaresScoresMarksTimesLevelGrowsAndEnds() throws Exception {
        startGame(3);
        // Match Squares starts with four actors, two of them showing code 1, the marked squares.
        assertEquals(4, actors().size);
        List<Actor> shown = Arrays.asList(square(1), actors().get(0));
        assertEquals(2, count(1));
        // After 1600 ms two actors still carry 1, but the topmost is neither of the first pair, so
        // the shown marks have changed.
        host.run(1600);
        assertEquals(2, count(1));
        assertFalse(shown.contains(square(1)));

        // Each row is {marked squares, actors on stage, score after the round}; the score steps 2,
        // 5, 9, adding 2×1, 3×1 and 2×2 as the test's name says, marks times level.
        int[][] rounds = {{2, 4, 2}, {3, 4, 5}, {2, 9, 9}};
        for (int[] round : rounds) {
            assertEquals(round[0], count(1));
            assertEquals(round[1], actors().size);
            // Each touch on the topmost marked square must clear its mark for the loop to end.
            while (count(1) > 0) {
                host.touch(square(1));
            }
            host.run(2100);
            assertEquals("Score: " + round[2], text(R.id.tvCurrentScrore));
        }

        // Touching an unmarked square (code 0) ends the game with score 9.
        host.touch(square(0));
        host.run(1700);
        assertEquals("9", dialogText(gameOver(), R.id.tvDialogYourScore));

        // Try again puts a new libGDX view in the container in place of the old one, still as its
        // only child.
        View oldView = ((AndroidGraphics) launcher.getGraphics()).getView();
        gameOver().findViewById(R.id.btnDialogTryAgain).performClick();
        ViewGroup container = (ViewGroup) launcher.findViewById(R.id.containerGame);
        assertEquals(1, container.getChildCount());
        assertNotSame(oldView, container.getChildAt(0));
    }

    @Test
    public void gameNumberPicksTheFirstScreenAndNewGameRestartsMatchSquares() {
        startGame(3);
        // Game 3 makes the Match Squares screen in MyGdxGame.game3 the first screen, with four
        // actors on its stage.
        Game3 first = MyGdxGame.game3;
        Stage firstStage = host.stage();
        assertSame(first, ((MyGdxGame) Gdx.app.getApplicationListener()).getScreen());
        assertEquals(4, actors().size);
        ((MyGdxGame) Gdx.app.getApplicationListener()).newGame();
        assertNotSame(first, MyGdxGame.game3);
        assertNotSame(firstStage, host.stage());
        assertEquals(4, actors().size);
    }

    @Test
    public void clickSoundFollowsTheMenuSetting() throws Exception {
        // Turning sound off in the menu settings means a touch plays no click; turning it back on
        // gives one click.
        menu.findViewById(R.id.imgSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.toggleSound).performClick();
        startGame(1);
        host.touch(square(1));
        assertEquals(0, clicksPlayed());

        menu.findViewById(R.id.imgSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.toggleSound).performClick();
        startGame(1);
        host.touch(square(1));
        assertEquals(1, clicksPlayed());
    }

    private int clicksPlayed() {
        // Reads libGDX audio's private soundPool and the Robolectric shadow's played list by
        // reflection, so a renamed field breaks this helper.
        SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        List<?> played = ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");
        return played.size();
    }
}
