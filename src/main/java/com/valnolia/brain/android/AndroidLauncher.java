/*
 * Embeds one of three libGDX square games in an Android layout and relays its events to native
 * views. onCreate takes the game number from the launching intent, or picks one at random, embeds
 * a fresh MyGdxGame and fills the labels. The game then calls back setScore, seLevel and endGame,
 * and each of these hands its view changes to the UI thread. endGame compares the result with the
 * stored best, submits it to a Play Games leaderboard when connected and shows a game-over dialog.
 * onResume and onPause start and stop the music service, guarded by playBackgroundMusic.
 */
package com.valnolia.brain.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.valnolia.brain.MyGdxGame;
import com.valnolia.brain.android.activity.MenuActivity;
import com.valnolia.brain.android.other.CustomImageView;
import com.valnolia.brain.android.other.IsMyServiceRunning;
import com.valnolia.brain.android.other.VolumeControl;
import com.valnolia.brain.android.preferences.MyPreferences;
import com.valnolia.brain.android.preferences.MyPreferences.GAMES;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;

public class AndroidLauncher extends AndroidApplication implements MyGdxGame.Calback {
	private RelativeLayout conteinerGame;
	private TextView tvCurrentScore;
	private TextView tvBestScore;
	private TextView tvLevel;
	
	/**
	 * Game number from 1 to 3 once onCreate has run. It selects the help text, label, leaderboard
	 * and preference slot, and it is passed to every MyGdxGame built here.
	 */
	private int numderGame;
	private Context context;
	private ImageView imgHelp;
	private ImageView imgHome;
	/**
	 * Preference key for the best score. It is set only in onCreate's switch, so it stays null for
	 * a number outside 1 to 3.
	 */
	private GAMES games;
	private String idGame;

	/**
	 * Cleared when the user leaves through finishActivity, so onPause leaves the music service
	 * running. It is set back to true on every onResume.
	 */
	private boolean playBackgroundMusic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);	   
		conteinerGame= (RelativeLayout) findViewById(R.id.containerGame);
		context = this;


		// Reads the static client held by MenuActivity, so that activity must have set
		// baseGameActivity before this one starts.
		Log.d("Log","getApiClient().isConnected() " + MenuActivity.baseGameActivity.getApiClient().isConnected());
		imgHome = (ImageView) findViewById(R.id.btnHome);
		imgHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
				
			}
		});
		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		imgHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a new help dialog on each tap. Its text and animation depend on
				// numderGame, which onCreate has set before any tap can arrive.
				final Dialog dialog = new Dialog(context);
				
				// Window features must be requested before content is added, so this comes before
				// the inflate and setContentView below.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				        WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				View view = getLayoutInflater().inflate(R.layout.container_view_game,null);
				
				switch (numderGame) {
				case 1:
					setParameters(view,"Last Square","Tap the last square in sequence! It\u2019s not that easy when it gets to more squires! Challenge your attention!",R.drawable.anim_game1);
					break;

				case 2:
					setParameters(view,"Sequence","Repeat square sequence, from first to the last! How\u2019s your short term memory about sequences?",R.drawable.anim_game2);
					break;
				case 3:
					setParameters(view,"Match Squares","Try to repeat complicated combinations, and let\u2019s see how many squares you can match! The order doesn\u2019t matter, as long as you remember where each square is located!",R.drawable.anim_game3);
					break;
				default:
					break;
				}
				
				dialog.setContentView(view);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(true);
				dialog.show();
				
			}

		});
		// A missing extra yields 0, which picks a game at random. MathUtils.random(1,3) includes
		// both ends, so 1, 2 and 3 can each come up.
		numderGame = getIntent().getIntExtra("game", 0);
		if(numderGame == 0){
			numderGame = MathUtils.random(1,3);
		}
		// Must follow the game-number lines above, since the number is handed to the MyGdxGame
		// constructor.
		addLibgdxView();


		
		
		tvCurrentScore = (TextView) findViewById(R.id.tvCurrentScrore);
		tvBestScore = (TextView) findViewById(R.id.tvBestScore);
		
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		// The level label shows the game's name until seLevel first reports a level.
		switch (numderGame) {
		case 1:
			idGame = getString(R.string.leaderboard_best_score_game_1);
			games = GAMES.GAME1;
			tvLevel.setText("Last Square");
			break;
		case 2:
			idGame = getString(R.string.leaderboard_best_score_game_2);
			games = GAMES.GAME2;
			tvLevel.setText("Sequence");
			break;
		case 3:
			idGame = getString(R.string.leaderboard_best_score_game_3);
			games = GAMES.GAME3;
			tvLevel.setText("Match Squares");
			break;
		default:
			break;
		}
		// Shows the stored best before play starts; endGame updates it when the score beats it.
		tvBestScore.setText("Best score: "+ MyPreferences.getBestScore(games, this));
	}
	
	/**
	 * Fills the inflated help view. drawableBg must be an animation resource, because the
	 * background is cast to AnimationDrawable and started.
	 */
	private void setParameters(View view,String sName,String descrName,int drawableBg){
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleGame);
		TextView tvDescr = (TextView) view.findViewById(R.id.tvDescriptionGame);
		CustomImageView imgPreview = (CustomImageView) view.findViewById(R.id.imgGame);
		imgPreview.setBackgroundResource(drawableBg);
		AnimationDrawable animGame = (AnimationDrawable) imgPreview.getBackground();
		animGame.start();
		tvTitle.setText(sName);
		tvDescr.setText(descrName);
	}


	public void clickGame(View view){
		
	}
	
	/**
	 * Clearing the container first means a restart replaces the old game view instead of adding a
	 * second one. Each call builds a new MyGdxGame with this activity as its callback, and the
	 * wakelock keeps the screen on during play.
	 */
	private void addLibgdxView() {
		conteinerGame.removeAllViews();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useWakelock = true;
		conteinerGame.addView(initializeForView(new MyGdxGame(numderGame,this), config));
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * Clearing the flag before finish lets the music survive the onPause that follows. The slide
	 * animation is set right after finish so that it applies to this exit.
	 */
	private void finishActivity(){
		playBackgroundMusic = false;
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void setScore(final int score) {
		// Views may only be changed on the main thread, so the label update is posted to the main
		// looper rather than run in the caller's thread.
		Handler mHandler = new Handler(Looper.getMainLooper());
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCurrentScore.setText("Score: " + score);
			}
		});
	}

	
	@Override
	public void endGame(final int endScore) {
		// Read before any save, so the dialog shows the previous best. For example, a stored 12
		// and an endScore of 15 give a dialog showing 15 and 12, and then the label and preference
		// change to 15 below.
		final int bestScore = MyPreferences.getBestScore(games, this);
		// The score is submitted only if the client reports connected at this moment; otherwise
		// this result is not sent.
		MenuActivity.baseGameActivity.getApiClient().connect();
		if(MenuActivity.baseGameActivity.getApiClient().isConnected()){
			Log.d("Log","MenuActivity.baseGameActivity.getApiClient().isConnected() " + MenuActivity.baseGameActivity.getApiClient().isConnected());
			switch (numderGame) {
			case 1:
				Games.Leaderboards.submitScore(MenuActivity.baseGameActivity.getApiClient(),getString(R.string.leaderboard_best_score_game_1),endScore);
				break;
			case 2:
				Games.Leaderboards.submitScore(MenuActivity.baseGameActivity.getApiClient(),getString(R.string.leaderboard_best_score_game_2),endScore);
				break;
			case 3:
				Games.Leaderboards.submitScore(MenuActivity.baseGameActivity.getApiClient(),getString(R.string.leaderboard_best_score_game_3),endScore);
				break;
			default:
				break;
			}
		}
		// Building and showing the dialog needs the UI thread, while the callback may arrive on
		// another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(context);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				View view = getLayoutInflater().inflate(R.layout.dialog_game_over,null);

				TextView tvYourScore = (TextView) view.findViewById(R.id.tvDialogYourScore);
				tvYourScore.setText(String.valueOf(endScore));

				TextView tvBestScore = (TextView) view.findViewById(R.id.tvDialogBestScore);
				tvBestScore.setText(String.valueOf(bestScore));

				ImageView btnHome = (ImageView) view.findViewById(R.id.btnDialogHome);
				btnHome.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});

				ImageView btnTryAgain = (ImageView) view.findViewById(R.id.btnDialogTryAgain);
				btnTryAgain.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the third game needs a fresh game view to restart
						if(numderGame == 3){
							addLibgdxView();
						}
						dialog.dismiss();

					}
				});

				ImageView btnShare = (ImageView) view.findViewById(R.id.btnDialogShare);
				// Shares the final score as plain text through any app that accepts ACTION_SEND.
				btnShare.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "I've got "+endScore + " scores during my workout with Personal Brain Trainer " +
								"https://play.google.com/store/apps/details?id=com.valnolia.brain.android " +
										"Do you think you're smarter then me? Try it out!");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
						
					}
				});
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Back cannot close the dialog, so the player leaves it through home, try again or
				// share.
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		Log.d("Log","MenuActivity.baseGameActivity.isSignedIn() "+ MenuActivity.baseGameActivity.isSignedIn());
		Log.d("Log","end");
		// Only a strictly higher score replaces the best; a tie keeps the stored value.
		if(bestScore < endScore){
			Handler mHandler = new Handler(Looper.getMainLooper());
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					tvBestScore.setText("Best score: "+endScore);
				}
			});
			MyPreferences.saveBestScore(games, endScore,getApplicationContext());
		}

	}

	@Override
	public void seLevel(final int level) {
		// Posted to the UI thread like setScore, since the game calls it from its render thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvLevel.setText("Level: "+level);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with activityStop in onPause, so the analytics tracker brackets the time this
		// screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
		// Restores the flag that finishActivity clears, so a later pause caused by backgrounding
		// stops the music.
		playBackgroundMusic = true;
		// Starts the music service only when the preference enables it and the service is not
		// already running.
		if(MyPreferences.getBackgroundMusicState(getApplicationContext())){
			IsMyServiceRunning isMyServiceRunning = new IsMyServiceRunning();
			if(!isMyServiceRunning.isMyServiceRunning(VolumeControl.class,getApplicationContext()))
			{
				startService(new Intent(this,VolumeControl.class));	
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EasyTracker.getInstance(this).activityStop(this);
		// Stops the music when the app goes to the background, but not when finishActivity is
		// returning to the menu.
		if(playBackgroundMusic){
			stopService(new Intent(this,VolumeControl.class));
		}
	}
}
