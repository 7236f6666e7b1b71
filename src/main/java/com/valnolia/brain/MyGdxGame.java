/*
 * Hosts the libGDX side of the app. create builds a shared SpriteBatch and font, constructs the
 * three game screens and shows the one picked by the number given to the constructor. The screens
 * report score, end of game and level through the forwarding methods here, which pass them to the
 * Calback supplied by the host.
 */
package com.valnolia.brain;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valnolia.screens.Game1;
import com.valnolia.screens.Game2;
import com.valnolia.screens.Game3;

public class MyGdxGame extends Game {
	/**
	 * Implemented by the Android host. The forwarding methods below need calback to be set, and
	 * only the two-argument constructor sets it.
	 */
	public interface Calback {
		void setScore(int score);
		void endGame(int score);
		void seLevel(int level);
	}


	public void setScore(int score){
		calback.setScore(score);
	}

	public void endGame(int score){
		calback.endGame(score);
	}

	public void setLevel(int level){
		calback.seLevel(level);
	}

	public static Game1 game1;
	public static Game2 game2;
	public static Game3 game3;

	private static MyGdxGame instance = new MyGdxGame();
	private Screen screen;
	public SpriteBatch batch;
	/**
	 * Any value other than 1, 2 or 3, including this default, makes create set no screen.
	 */
	private int numberGame = 6;
	

	public static MyGdxGame getInstance(){
		return instance;
	}

	public MyGdxGame(){

	}

	public MyGdxGame(int numderGame,Calback calback){
		this.calback = calback;
		numberGame = numderGame;
	}

	public void newGame(){
		game3 = new Game3(batch,this);
		setScreen(game3);
	}


	public BitmapFont font;
	public Calback calback;


	public void create () {
		font = new BitmapFont();
		batch = new SpriteBatch();
		game1 = new Game1(batch,this);
		game3 = new Game3(batch,this);
		game2 = new Game2(batch,this);

		switch (numberGame) {
		case 1:
			setScreen(game1);
			break;
		case 2:
			setScreen(game2);
			break;
		case 3:
			setScreen(game3);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void render() {
		super.render();
		if (screen != null) screen.render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void dispose() {
		super.dispose();
		// Relies on create having run, since the screens, batch and font are only built there.
		game1.dispose();
		game2.dispose();
		game3.dispose();
		batch.dispose();
		font.dispose();
	}
}
