/*
 * Builds the main menu: a three-page swipeable carousel of game previews (title, description and
 * looping frame animation), left and right arrow buttons that track the current page, a settings
 * dialog, buttons that launch a game, and Google Play Games sign-in and leaderboards. The
 * playBackgroundMusic flag ties startGameScreen to onPause and onResume. Leaving for a game clears
 * the flag, so the VolumeControl music service keeps running. Any other pause stops it, and
 * onResume restarts it when the stored music preference is on. Music and sound toggles persist
 * through MyPreferences.
 */
package com.valnolia.brain.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnolia.brain.android.AndroidLauncher;
import com.valnolia.brain.android.R;
import com.valnolia.brain.android.basegameutils.BaseGameActivity;
import com.valnolia.brain.android.other.CustomImageView;
import com.valnolia.brain.android.other.IsMyServiceRunning;
import com.valnolia.brain.android.other.MenuPagerAdapter;
import com.valnolia.brain.android.other.VolumeControl;
import com.valnolia.brain.android.other.ZoomOutPageTransformer;
import com.valnolia.brain.android.preferences.MyPreferences;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseGameActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate; onSignInSucceeded takes the API client from it
     * rather than from this.
     */
    public static BaseGameActivity baseGameActivity = null;   // Needed by Leaderboard
    private ViewPager vpGames;
    private Context context;
    private ImageView imgSettings, randomButtom, imgSwipeLeft, imgSwipeRight;

    /**
     * True while the menu is in front; only startGameScreen sets it false, and onResume sets it
     * back to true.
     */
    private boolean playBackgroundMusic = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu);

        vpGames = (ViewPager) findViewById(R.id.vpGames);
        context = this;
        // Assigned before any sign-in callback can arrive, since onSignInSucceeded reads it.
        baseGameActivity = this;

        // Set the click listener for different control buttons
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.tvMyLeaderboard).setOnClickListener(this);

        randomButtom = (ImageView) findViewById(R.id.randomGame);
        randomButtom.setOnClickListener(this);

        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;

        // Page order is significant: clickGame maps page index 0, 1, 2 to game numbers 1, 2, 3,
        // and visibilityArow expects exactly three pages.
        List<View> pages = new ArrayList<View>();

        // Each page inflates its own copy of the same layout, so the three pages never share
        // views.
        layout = inflater.inflate(R.layout.container_view_game, null);
        setParameters(layout, "Last Square", "Tap the last square in sequence! It\u2019s not that easy when it gets" +
                " to more squires! Challenge your attention!", R.drawable.anim_game1);
        pages.add(layout);

        layout = inflater.inflate(R.layout.container_view_game, null);
        setParameters(layout, "Sequence", "Repeat square sequence, from first to the last! How\u2019s your short " +
                "term memory about sequences?", R.drawable.anim_game2);
        pages.add(layout);

        layout = inflater.inflate(R.layout.container_view_game, null);
        setParameters(layout, "Match Squares", "Try to repeat complicated combinations, and let\u2019s see how many " +
                "squares you can match! The order doesn\u2019t matter, as long as you remember where each square is " +
                "located!", R.drawable.anim_game3);
        pages.add(layout);

        MenuPagerAdapter pagerAdapter = new MenuPagerAdapter(pages);
        vpGames.setAdapter(pagerAdapter);
        vpGames.setPageTransformer(true, new ZoomOutPageTransformer());

        vpGames.setCurrentItem(0);
        // onPageScrolled reports the leftmost visible page during a drag, so the arrows change
        // while swiping, not only after a page settles; dragging from page 1 back toward 0 reports
        // 0 at once and hides the left arrow.
        vpGames.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                visibilityArow(position);
            }

            public void onPageSelected(int position) {
            }
        });

        imgSwipeLeft = (ImageView) findViewById(R.id.btnLeftSwipe);
        imgSwipeRight = (ImageView) findViewById(R.id.btnRightSwipe);

        // The pager starts on page 0, so only the left arrow starts hidden; the right one keeps
        // its layout visibility.
        imgSwipeLeft.setVisibility(View.INVISIBLE);

        imgSwipeLeft.setOnClickListener(this);
        imgSwipeRight.setOnClickListener(this);

    } // onCreate

    /**
     * The cast below requires drawableBackgroundAnim to be an animation-list drawable, otherwise
     * it throws ClassCastException; the animation starts as soon as the page is built and keeps
     * running while the user swipes.
     */
    private void setParameters(View layout, String title, String descrition, int drawableBackgroundAnim) {

        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitleGame);
        TextView tvDescr = (TextView) layout.findViewById(R.id.tvDescriptionGame);
        CustomImageView imgPreview = (CustomImageView) layout.findViewById(R.id.imgGame);

        imgPreview.setBackgroundResource(drawableBackgroundAnim);

        AnimationDrawable animGame = (AnimationDrawable) imgPreview.getBackground();
        animGame.start();

        tvTitle.setText(title);
        tvDescr.setText(descrition);

    } // setParameters

    /**
     * Page 0 hides the left arrow, page 2 hides the right, page 1 shows both; any other index
     * changes nothing. Case 0 leaves the right arrow alone and case 2 leaves the left alone, so
     * they rely on case 1 having made both visible on the way through.
     */
    private void visibilityArow(int page) {

        switch (page) {

            case 0:
                imgSwipeLeft.setVisibility(View.INVISIBLE);
                break;

            case 1:
                imgSwipeRight.setVisibility(View.VISIBLE);
                imgSwipeLeft.setVisibility(View.VISIBLE);
                break;

            case 2:
                imgSwipeRight.setVisibility(View.INVISIBLE);
                break;
        }


    } // visibilityArow

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The arrows are hidden at the ends, so these steps normally stay within pages 0 to 2.
            case R.id.btnLeftSwipe:
                vpGames.setCurrentItem(vpGames.getCurrentItem() - 1);
                break;

            case R.id.btnRightSwipe:
                vpGames.setCurrentItem(vpGames.getCurrentItem() + 1);
                break;

            case R.id.imgSettings:

                // A new dialog is built on every click. requestFeature must run before
                // setContentView, or Android throws.
                Dialog dialog = new Dialog(context);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                View view = getLayoutInflater().inflate(R.layout.dialog_settings, null);
                ImageView imgRate = (ImageView) view.findViewById(R.id.btnRate);
                ImageView imgMessage = (ImageView) view.findViewById(R.id.btnMessage);

                imgRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.valnolia.brain.android"));
                        startActivity(i);
                    }
                });

                imgMessage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:support@mail.example")); // only email apps should handle this

                        // Starts only if some app can handle mailto, so the intent cannot fail
                        // with ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                });

                ToggleButton toggleMusic = (ToggleButton) view.findViewById(R.id.toggleMusic);
                // The stored state is applied before the listener is attached, so opening the
                // dialog does not start or stop the service or rewrite the preference.
                toggleMusic.setChecked(MyPreferences.getBackgroundMusicState(getApplicationContext()));
                toggleMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The service is started or stopped right away, and the choice is then
                        // saved so onResume honours it later.
                        if (isChecked) {
                            startService(new Intent(getApplicationContext(), VolumeControl.class));
                        } else {
                            stopService(new Intent(getApplicationContext(), VolumeControl.class));
                        }

                        MyPreferences.setBackgroundMusicState(isChecked, getApplicationContext());
                    }
                });

                ToggleButton toggleSound = (ToggleButton) view.findViewById(R.id.toggleSound);
                toggleSound.setChecked(MyPreferences.getSoundState(getApplicationContext()));
                toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The sound choice is only stored here; nothing on this screen reads it.
                        MyPreferences.setSoundState(isChecked, getApplicationContext());
                    }
                });

                // The animation style is set before show, and the transparent window background
                // lets the layout's own shape show through.
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.show();

                break;

            case R.id.randomGame:
                // Passes 0 as the "game" extra, a value apart from the 1 to 3 that clickGame
                // sends.
                startGameScreen(0);
                break;

            // Game Services
            case R.id.sign_in_button:
                // start the asynchronous sign in flow
                beginUserInitiatedSignIn();
                break;

            case R.id.tvMyLeaderboard:
                if (isSignedIn()) {
                    // Without a signed-in client the click is ignored.
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 100);
                }
                break;
        }
    }

    /**
     * Has the View-parameter signature of a click handler. It turns the page index into a game
     * number, so page 1 ("Sequence") launches game 2.
     */
    public void clickGame(View v) {
        startGameScreen(vpGames.getCurrentItem() + 1);
    }

    private void startGameScreen(int numberGame) {

        // Cleared before startActivity because this activity's onPause follows, and it must leave
        // the music running during the game.
        playBackgroundMusic = false;
        Intent intent = new Intent(this, AndroidLauncher.class);
        intent.putExtra("game", numberGame);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    } // startGameScreen

    // Games Services
    @Override
    public void onSignInFailed() {
        // Sign in has failed. So show the user the sign-in button.
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
    }

    /**
     * Submits the stored best score of each of the three games on every sign-in; a game never
     * played submits 0, the default getBestScore returns.
     */
    @Override
    public void onSignInSucceeded() {
        // hide the sign-in button and submit the stored best scores

        findViewById(R.id.sign_in_button).setVisibility(View.GONE);

        Games.Leaderboards.submitScore(baseGameActivity.getApiClient(),
                getString(R.string.leaderboard_best_score_game_1), MyPreferences.getBestScore(MyPreferences.GAMES.GAME1, this));

        Games.Leaderboards.submitScore(baseGameActivity.getApiClient(),
                getString(R.string.leaderboard_best_score_game_2), MyPreferences.getBestScore(MyPreferences.GAMES.GAME2, this));

        Games.Leaderboards.submitScore(baseGameActivity.getApiClient(),
                getString(R.string.leaderboard_best_score_game_3), MyPreferences.getBestScore(MyPreferences.GAMES.GAME3, this));
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with activityStop in onPause.
        EasyTracker.getInstance(this).activityStart(this);

        // Reset on every return, so a pause that does not lead to a game stops the music again.
        playBackgroundMusic = true;

        if (MyPreferences.getBackgroundMusicState(getApplicationContext())) {

            IsMyServiceRunning isMyServiceRunning = new IsMyServiceRunning();

            // The running check avoids a second startService call when the music is already
            // playing, for example after coming back from a game.
            if (!isMyServiceRunning.isMyServiceRunning(VolumeControl.class, getApplicationContext())) {
                startService(new Intent(this, VolumeControl.class));
            }
        }

    } // onResume

    @Override
    public void onPause() {

        super.onPause();

        // Stops the music unless the pause comes from launching a game through startGameScreen.
        if (playBackgroundMusic) {
            stopService(new Intent(this, VolumeControl.class));
        }

        EasyTracker.getInstance(this).activityStop(this);
    }

} // Class MenuActivity
