/*
 * Robolectric tests of the menu activity: the three-page preview pager with its arrows and zoom
 * effect, game launches, the settings dialog's music, sound, rate and message controls, the music
 * service's lifecycle, sign-in and leaderboards through the games client, and analytics logging.
 * Each test builds a fresh menu through an ActivityController. Started and stopped services and
 * activities are read from Robolectric shadows, which queue them, so each getNext call takes the
 * oldest one left.
 */
package com.valnolia.brain.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnolia.brain.android.AndroidLauncher;
import com.valnolia.brain.android.R;
import com.valnolia.brain.android.other.VolumeControl;
import com.valnolia.brain.android.preferences.MyPreferences;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The application context: preferences set through it before a menu starts are the ones that
     * menu reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MenuActivity> menuController() {
        return Robolectric.buildActivity(MenuActivity.class);
    }

    private MenuActivity startMenu() {
        MenuActivity menu = menuController().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Clicks a view, then plays the display's frames so that a smooth pager scroll runs. */
    private void clickAndScroll(MenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        // 60 steps of 16 ms is about one second of display frames, enough for a smooth scroll to
        // finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Nothing draws the pager here, so computeScroll is called by hand to move the
            // scroller on.
            pager.computeScroll();
        }
    }

    private boolean shown(MenuActivity menu, int id) {
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagerShowsThreeAnimatedGamesThatZoomOutOffCentre() {
        MenuActivity menu = startMenu();
        // One right step centres page 1, so all three pages are laid out as children.
        clickAndScroll(menu, R.id.btnRightSwipe);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        assertEquals(3, pager.getChildCount());
        String[] titles = {"Last Square", "Sequence", "Match Squares"};
        for (int i = 0; i < 3; i++) {
            View page = pager.getChildAt(i);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tvTitleGame)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.tvDescriptionGame)).getText().length() > 0);
            assertTrue(((AnimationDrawable) page.findViewById(R.id.imgGame).getBackground()).isRunning());
        }
        // The centred page keeps full scale, and its neighbours are scaled below 1 and faded by
        // ZoomOutPageTransformer.
        assertEquals(1f, pager.getChildAt(1).getScaleX(), 0.001f);
        assertTrue(pager.getChildAt(0).getScaleX() < 1f);
        assertTrue(pager.getChildAt(2).getAlpha() < 1f);
    }

    @Test
    public void arrowsStepOnePageAndHideAtTheEnds() {
        MenuActivity menu = startMenu();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        // On the first page only the right arrow shows; on the last only the left; in the middle
        // both.
        assertFalse(shown(menu, R.id.btnLeftSwipe));
        assertTrue(shown(menu, R.id.btnRightSwipe));

        clickAndScroll(menu, R.id.btnRightSwipe);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(menu, R.id.btnLeftSwipe));
        assertTrue(shown(menu, R.id.btnRightSwipe));

        clickAndScroll(menu, R.id.btnRightSwipe);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shown(menu, R.id.btnLeftSwipe));
        assertFalse(shown(menu, R.id.btnRightSwipe));

        clickAndScroll(menu, R.id.btnLeftSwipe);
        clickAndScroll(menu, R.id.btnLeftSwipe);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(shown(menu, R.id.btnLeftSwipe));
        assertTrue(shown(menu, R.id.btnRightSwipe));
    }

    @Test
    public void tappingThePreviewPlaysTheShownGameAndKeepsTheMusic() {
        ActivityController<MenuActivity> controller = menuController().setup();
        MenuActivity menu = controller.get();
        clickAndScroll(menu, R.id.btnRightSwipe);
        clickAndScroll(menu, R.id.btnRightSwipe);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        // Pager children are searched by title because child order need not follow page positions.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tvTitleGame);
            if (title.getText().toString().equals("Match Squares")) {
                pager.getChildAt(i).findViewById(R.id.imgGame).performClick();
            }
        }

        ShadowActivity shadow = shadowOf(menu);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), intent.getComponent().getClassName());
        // The preview starts AndroidLauncher with game 3 and the slide-left transition pair.
        assertEquals(3, intent.getIntExtra("game", -1));
        assertEquals(R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, shadow.getPendingTransitionExitAnimationResourceId());

        // Pausing the menu here stops no service, so the music keeps playing into the game.
        controller.pause();
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void randomButtonStartsGameZero() {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.randomGame).performClick();
        // The random button launches with game 0.
        assertEquals(0, shadowOf(menu).getNextStartedActivity().getIntExtra("game", -1));
    }

    @Test
    public void settingsDialogTogglesMusicAndSoundAndRates() {
        MenuActivity menu = startMenu();
        ShadowApplication shadowApp = shadowOf(app);
        // Drops the music start from menu setup so the next started service is the toggle's.
        shadowApp.clearStartedServices();
        menu.findViewById(R.id.imgSettings).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton music = (ToggleButton) dialog.findViewById(R.id.toggleMusic);
        ToggleButton sound = (ToggleButton) dialog.findViewById(R.id.toggleSound);
        assertTrue(music.isChecked());
        assertTrue(sound.isChecked());

        // Music off stops VolumeControl and stores false; on again starts it and stores true.
        music.performClick();
        assertEquals(VolumeControl.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(MyPreferences.getBackgroundMusicState(menu));
        music.performClick();
        assertEquals(VolumeControl.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(MyPreferences.getBackgroundMusicState(menu));

        sound.performClick();
        // Sound off writes false under key "sound" in the "SOUND" preferences file.
        assertFalse(app.getSharedPreferences("SOUND", Context.MODE_PRIVATE).getBoolean("sound", true));

        // Rate opens the app's store page with a VIEW intent.
        dialog.findViewById(R.id.btnRate).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.valnolia.brain.android", rate.getDataString());
    }

    @Test
    public void settingsShowStoredStates() {
        // Stored states set before start are what the settings toggles show.
        MyPreferences.setBackgroundMusicState(false, app);
        MyPreferences.setSoundState(false, app);
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.imgSettings).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(((ToggleButton) dialog.findViewById(R.id.toggleMusic)).isChecked());
        assertFalse(((ToggleButton) dialog.findViewById(R.id.toggleSound)).isChecked());
    }

    @Test
    public void messageStartsMailOnlyWhenAnAppTakesIt() {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.imgSettings).performClick();
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage);
        // With no app handling a mailto SENDTO, message starts nothing.
        message.performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Registers an activity with a matching SENDTO mailto filter; the next click then starts a
        // SENDTO mailto intent.
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        message.performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
    }

    @Test
    public void volumeControlPlaysTheMusicLoopingUntilDestroyed() {
        // Every data source gets 60 s of media so the shadow player can be created and started;
        // the create listener captures the player the service makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<VolumeControl> service = Robolectric.buildService(VolumeControl.class).create().startCommand(0, 1);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        service.destroy();
        // After destroy the player is released, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void menuStartsMusicOnResumeAndStopsItOnPause() {
        ActivityController<MenuActivity> controller = menuController().setup();
        // Menu setup starts VolumeControl and pause stops it.
        assertEquals(VolumeControl.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.pause();
        assertEquals(VolumeControl.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the ActivityManager reporting a service whose class is VolumeControl, resume finds
        // it running and starts no second copy.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VolumeControl.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller.resume();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void musicSettingOffStartsNoMusic() {
        MyPreferences.setBackgroundMusicState(false, app);
        startMenu();
        // With music off in preferences, the menu starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void signInHidesTheButtonAndSubmitsTheBestScores() {
        // Sign-in succeeds at start here: the button is hidden and each stored best reaches its
        // leaderboard, 4, 5 and 6.
        MyPreferences.saveBestScore(MyPreferences.GAMES.GAME1, 4, app);
        MyPreferences.saveBestScore(MyPreferences.GAMES.GAME2, 5, app);
        MyPreferences.saveBestScore(MyPreferences.GAMES.GAME3, 6, app);
        MenuActivity menu = startMenu();
        assertTrue(menu.isSignedIn());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_in_button).getVisibility());
        Intent boards = Games.Leaderboards.getAllLeaderboardsIntent(menu.getApiClient());
        assertEquals(4, boards.getLongExtra(menu.getString(R.string.leaderboard_best_score_game_1), -1));
        assertEquals(5, boards.getLongExtra(menu.getString(R.string.leaderboard_best_score_game_2), -1));
        assertEquals(6, boards.getLongExtra(menu.getString(R.string.leaderboard_best_score_game_3), -1));
    }

    @Test
    public void refusedSignInShowsTheButtonWhichSignsInAgain() {
        ActivityController<MenuActivity> controller = menuController().setup();
        MenuActivity menu = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // setRefusing makes the next connect fail; the restart reconnects in onStart, fails, and
        // shows the sign-in button.
        controller.pause().stop();
        menu.getApiClient().setRefusing(true);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isSignedIn());
        assertTrue(shown(menu, R.id.sign_in_button));

        // While signed out the leaderboard control starts nothing.
        menu.findViewById(R.id.tvMyLeaderboard).performClick();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        // With refusal cleared, the sign-in button connects again and the button is no longer
        // visible.
        menu.getApiClient().setRefusing(false);
        menu.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isSignedIn());
        assertNotEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void leaderboardControlOpensAllLeaderboardsWhenSignedIn() {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.tvMyLeaderboard).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // Signed in, the leaderboard control starts the all-leaderboards intent for result with
        // request code 100.
        assertEquals(100, started.requestCode);
        assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(menu.getApiClient()).getAction(), started.intent.getAction());
    }

    @Test
    public void analyticsTrackEachResumeAndPause() {
        ActivityController<MenuActivity> controller = menuController().setup();
        controller.pause();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            messages.add(item.msg);
        }
        // One setup and pause log exactly one EasyTracker start and one stop, in that order.
        assertEquals(List.of("activityStart MenuActivity", "activityStop MenuActivity"), messages);
    }
}
