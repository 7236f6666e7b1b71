/*
 * Runs a memory game on a grid of squares one seventh of the screen wide: each round adds one
 * square at a free random cell, and the player must tap the square added last. The constructor
 * reads the sound preference, loads the textures and spawns the first square. spawnSquare tags
 * each square actor with its 1-based spawn index, and lastSquareListener compares the tapped tag
 * with squareArray.size. A right tap scores the square count, shows SplashScreen(1) and adds
 * another square; a wrong tap marks both squares, ends the game through MyGdxGame and restarts
 * from one square, with Timer tasks toggling the shared clicked flag around these delays.
 */
package com.valnolia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.valnolia.actor.TextureActor;
import com.valnolia.brain.MyGdxGame;

import java.util.Iterator;

public class Game1 implements Screen {
    /**
     * Screen size is read once when the screen is created, and resize does nothing, so the grid
     * keeps this size.
     */
    private float SCREEN_WIDTH = Gdx.graphics.getWidth();
    private float SCREEN_HEIGHT = Gdx.graphics.getHeight();

    /**
     * Seven squares span the width; for example, a 700 px wide screen gives 100 px squares.
     */
    private float SQUARE_WIDTH = SCREEN_WIDTH / 7f;
    private float SQUARE_HEIGHT = SQUARE_WIDTH;

    /**
     * While false, taps on squares are ignored; it is cleared during the result delays and set
     * again by Timer tasks.
     */
    private boolean clicked = true;

    private int score = 0;

    /**
     * Taken from the "sound" key of the "SOUND" preferences and defaults to true.
     */
    private boolean clickSound = true;

    /**
     * Bounds of every square placed this game, in spawn order; its size is both the round count
     * and the tag of the newest square.
     */
    private Array<Rectangle> squareArray;

    private Stage stage;

    private Sound sound;

    private Texture normal;
    private Texture pressed;
    private Texture lose;

    private MyGdxGame myGdxGame;

    public Game1(SpriteBatch batch, MyGdxGame myGdxGame) {
        squareArray = new Array<Rectangle>();
        // The stage draws with the shared batch through a viewport sized to the screen at
        // construction.
        stage = new Stage(new ExtendViewport(SCREEN_WIDTH, SCREEN_HEIGHT), batch);
        this.myGdxGame = myGdxGame;
        sound = Gdx.audio.newSound(Gdx.files.internal("cling.wav"));
        Preferences preferences = Gdx.app.getPreferences("SOUND");
        clickSound = preferences.getBoolean("sound", true);
        normal = new Texture(Gdx.files.internal("square_game_two_normal.png"));
        pressed = new Texture(Gdx.files.internal("square_game_two_pressed.png"));
        lose = new Texture(Gdx.files.internal("square_lose_ordergame.png"));

        spawnSquare();



    }

    /**
     * The overlay has no user object and no listener, so tag checks never match it and tapping it
     * does nothing.
     */
    private void drawLoseSquare(Actor loseActor) {
        TextureActor textureActor  = new TextureActor(lose);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(loseActor.getX(), loseActor.getY());
        stage.addActor(textureActor);
    }

    /**
     * Like drawLoseSquare, this adds an untagged overlay, here with the pressed texture, over the
     * given actor.
     */
    private void drawGoodSquare(Actor goodActor) {
        TextureActor textureActor  = new TextureActor(pressed);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(goodActor.getX(), goodActor.getY());
        stage.addActor(textureActor);
    }

    private void spawnSquare() {
        Rectangle squareDrop = new Rectangle();
        // xCount is the last column index: with a 700 px screen and 100 px squares, (700-100)/100
        // = 6, so x is one of 0, 100 … 600 and the square stays fully on screen; a 1280 px height
        // gives yCount 11.
        int xCount = (int)((SCREEN_WIDTH - SQUARE_WIDTH) / SQUARE_WIDTH);
        int yCount = (int)((SCREEN_HEIGHT - SQUARE_WIDTH) / SQUARE_WIDTH);
        float x = MathUtils.random(0, xCount) * SQUARE_WIDTH;
        float y = MathUtils.random(0, yCount) * SQUARE_WIDTH;
        squareDrop.x = x;
        squareDrop.y = y;
        squareDrop.width = SQUARE_WIDTH;
        squareDrop.height = SQUARE_HEIGHT;

        // Scans the placed squares and stops at the first one that overlaps the candidate cell.
        Iterator<Rectangle> iter = squareArray.iterator();
        boolean end = false;
        while (iter.hasNext() && !end) {
            Rectangle square = iter.next();
            if (Intersector.overlaps(square, squareDrop)) {
                end = true;
            }
        }
        // The tag is the array size after the add, so the n-th square placed gets tag n.
        if (!end) {
            squareArray.add(squareDrop);
            TextureActor textureActor  = new TextureActor(normal);
            textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
            textureActor.setPosition(x, y);
            textureActor.setUserObject(squareArray.size);
            textureActor.addListener(new lastSquareListener());
            stage.addActor(textureActor);
        } else {
            // A taken cell makes it retry recursively with a fresh random cell; if the retries
            // exhaust the stack, the error is caught and no square is added.
            try {
                spawnSquare();
            } catch (java.lang.StackOverflowError e) {

            }

        }

    }

    /**
     * Attached to every square actor; the tag of the tapped actor decides whether the round is won
     * or lost.
     */
    private class lastSquareListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (clicked) {
                if (clickSound) {
                    sound.play();
                }

                // A right tap is one whose tag equals the square count, i.e. the newest square:
                // with three squares, only the actor tagged 3 passes.
                if (Integer.parseInt(event.getListenerActor().getUserObject().toString()) == squareArray.size) {
                    drawGoodSquare(event.getListenerActor());
                    // After 0.5 s the score becomes the square count, input pauses for 0.7 s and
                    // the splash screen is shown.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            score = squareArray.size;
                            Game1.this.myGdxGame.setScore(score);
                            clicked = false;
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    clicked = true;
                                }
                            }, 0.7f);
                            ((MyGdxGame)Gdx.app.getApplicationListener()).setScreen(new SplashScreen(1));
                            // Removes the most recently added actor, which is the pressed overlay
                            // from drawGoodSquare when nothing was added after it, before the next
                            // square is spawned.
                            stage.getActors().get(stage.getActors().size - 1).remove();
                            spawnSquare();
                        }
                    }, 0.5f);
                } else {
                    // A wrong tap blocks further input at once, while both squares are marked.
                    clicked = false;
                    int count = stage.getActors().size;
                    // Every actor is scanned to overlay the square that should have been clicked;
                    // the untagged overlays never match.
                    for (int i = 0; i < count; i++) {
                        if (Integer.valueOf(squareArray.size).equals(stage.getActors().get(i).getUserObject())) {
                            drawGoodSquare(stage.getActors().get(i));
                        }
                    }
                    drawLoseSquare(event.getListenerActor());
                    float delay = 1.5f; // seconds
                    // After 1.5 s the game ends with the current score, which is then reset; 0.5 s
                    // later the board is emptied and a single new square starts the next game.
                    Timer.schedule(new Timer.Task(){
                        @Override
                        public void run() {
                            Game1.this.myGdxGame.endGame(score);
                            Game1.this.score = 0;
                            Game1.this.myGdxGame.setScore(score);
                            Timer.schedule(new Timer.Task(){
                                @Override
                                public void run() {
                                    squareArray.clear();
                                    stage.clear();
                                    spawnSquare();
                                    clicked = true;
                                }
                            }, 0.5f);
                        }
                    }, delay);

                }
            }

        }
    }

    @Override
    public void render(float delta) {
        // Clears to a light grey, 234 of 255 on each channel.
        final float color = 234 / 255.0f;
        Gdx.gl.glClearColor(color, color, color, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // The stage only receives touches once this screen is shown.
        Gdx.input.setInputProcessor(stage);

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        stage.dispose();
        sound.dispose();
        normal.dispose();
        pressed.dispose();
        lose.dispose();
    }
}
