/*
 * Runs an order game on the same kind of grid: the player must tap every square in the order it
 * appeared, and each completed round adds one more square at a free random cell. Square actors
 * carry 1-based tags; currentSquare holds the tag expected next, and lastSquareListener either
 * advances it, finishes the round, or ends the game when a higher tag is tapped. A finished round
 * adds the square count to the score, shows SplashScreen(2), redraws all squares unpressed with
 * drawNewActor and then spawns the next one. Timer tasks share the clicked flag, currentSquare,
 * score, squareArray and the stage with the listener.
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

public class Game2 implements Screen {
    /**
     * Tag of the square that must be tapped next; runs from 1 to squareArray.size and returns to 1
     * at each new round or game.
     */
    private int currentSquare = 1;

    /**
     * Accumulates over rounds: starting from one square, finishing rounds of 1, 2 and 3 squares
     * gives 1, then 3, then 6.
     */
    private int score = 0;

    /**
     * While false, taps are ignored; cleared at the end of a round or on a loss and set again by
     * Timer tasks.
     */
    private boolean clicked = true;


    /**
     * Screen size is read once at construction; resize does nothing, so the grid keeps this size.
     */
    private float SCREEN_WIDTH = Gdx.graphics.getWidth();
    private float SCREEN_HEIGHT = Gdx.graphics.getHeight();

    private float SQUARE_WIDTH = SCREEN_WIDTH / 7f;
    private float SQUARE_HEIGHT = SQUARE_WIDTH;

    private boolean clickSound = true;

    private Sound sound;

    private Texture normal;
    private Texture pressed;
    private Texture lose;

    private MyGdxGame myGdxGame;

    /**
     * Bounds of the placed squares in spawn order, so index i belongs to the actor tagged i+1.
     */
    private Array<Rectangle> squareArray;
    private Stage stage;

    public Game2(SpriteBatch batch, MyGdxGame myGdxGame) {
        this.myGdxGame = myGdxGame;
        squareArray = new Array<Rectangle>();
        stage = new Stage(new ExtendViewport(SCREEN_WIDTH, SCREEN_HEIGHT), batch);
        normal = new Texture(Gdx.files.internal("square_game_two_normal.png"));
        pressed = new Texture(Gdx.files.internal("square_game_two_pressed.png"));
        lose = new Texture(Gdx.files.internal("square_lose_ordergame.png"));
        // The first square of a game gets tag 1.
        spawnSquare();
        sound = Gdx.audio.newSound(Gdx.files.internal("cling.wav"));
        Preferences preferences = Gdx.app.getPreferences("SOUND");
        clickSound = preferences.getBoolean("sound", true);
    }

    /**
     * The overlay is untagged; it is used only after a loss, to show which square was expected.
     */
    private void drawGoodSquare(Actor goodActor) {
        TextureActor textureActor  = new TextureActor(pressed);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(goodActor.getX(), goodActor.getY());
        stage.addActor(textureActor);
    }

    /**
     * Marks the wrongly tapped square with the lose texture at its position.
     */
    private void drawLoseSquare(Actor loseActor) {
        TextureActor textureActor  = new TextureActor(lose);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(loseActor.getX(), loseActor.getY());
        stage.addActor(textureActor);
    }
    /**
     * Attached to each tagged square, including the pressed copies from drawGreenSquare.
     */
    private class lastSquareListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (clicked) {
                if (clickSound) {
                    sound.play();
                }
                Actor actor = event.getListenerActor();
                Gdx.app.log("Log", "currentSquare " + currentSquare);
                int tag = Integer.parseInt(actor.getUserObject().toString());
                // On a correct tap the square is swapped for a pressed copy with the same tag, so
                // a later tap on it sees a tag below currentSquare and falls through both
                // branches.
                if (tag == currentSquare) {
                    Gdx.app.log("Log", "popal");
                    drawGreenSquare(actor.getX(), actor.getY(), currentSquare);
                    stage.getRoot().removeActor(actor);
                    // With three squares, taps on tags 1 and 2 advance currentSquare to 3, and
                    // tapping tag 3 ends the round.
                    if (currentSquare == squareArray.size) {
                        clicked = false;
                        // Input stays blocked from the last tap until 0.7 s after the splash
                        // screen is set, which itself happens 0.5 s after the tap.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                score += squareArray.size;
                                Game2.this.myGdxGame.setScore(score);
                                ((MyGdxGame)Gdx.app.getApplicationListener()).setScreen(new SplashScreen(2));
                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        clicked = true;
                                    }
                                }, 0.7f);
                                // The pressed squares are removed before the redraw.
                                stage.clear();
                                // drawNewActor redraws the existing squares unpressed, tagged 1..n
                                // in array order. spawnSquare must run after it so the new
                                // square gets tag n+1.
                                drawNewActor();
                                spawnSquare();
                                currentSquare = 1;
                            }
                        }, 0.5f);


                    } else {
                        // Any tag other than this next value now counts as early or already
                        // pressed.
                        currentSquare++;
                    }
                } else if (tag >= currentSquare) {
                    clicked = false;
                    int count = stage.getActors().size;
                    // count is taken before the loop, so the overlays added here are not scanned;
                    // every actor scanned carries a tag, since untagged overlays are only added in
                    // this branch and the stage is cleared before input resumes.
                    for (int i = 0; i < count; i++) {
                        if (Integer.parseInt(stage.getActors().get(i).getUserObject().toString()) == currentSquare) {
                            drawGoodSquare(stage.getActors().get(i));
                        }
                    }
                    drawLoseSquare(event.getListenerActor());
                    float delay = 1.5f; // seconds
                    // After 1.5 s the game ends with the accumulated score, which is then reset to
                    // 0 and reported.
                    Timer.schedule(new Timer.Task(){
                        @Override
                        public void run() {
                            Game2.this.myGdxGame.endGame(score);
                            Game2.this.score = 0;
                            Game2.this.myGdxGame.setScore(score);
                            // This delay shadows the outer one only inside run; the outer task
                            // still fires 1.5 s after the wrong tap.
                            float delay = 0.5f; // seconds
                            Timer.schedule(new Timer.Task(){
                                @Override
                                public void run() {
                                    // Restarts from a single square tagged 1 and reopens input.
                                    currentSquare = 1;
                                    squareArray.clear();
                                    stage.clear();
                                    spawnSquare();
                                    clicked = true;
                                }
                            }, delay);
                        }
                    }, delay);
                }
            }

        }
    }

    /**
     * Unlike drawGoodSquare, this copy keeps the tag and a listener, so it stays part of the tag
     * checks.
     */
    private void drawGreenSquare(float x, float y, int number) {
        TextureActor textureActor  = new TextureActor(pressed);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(x, y);
        textureActor.setUserObject(number);
        textureActor.addListener(new lastSquareListener());
        stage.addActor(textureActor);
    }

    /**
     * Recreates an unpressed, tagged, clickable actor for each stored square, numbering them 1..n
     * in array order, which matches the tags spawnSquare gave them.
     */
    private void drawNewActor() {
        int i = 0;
        for (Rectangle squareDrop : squareArray) {
            i++;
            TextureActor textureActor = new TextureActor(normal);
            textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
            textureActor.setPosition(squareDrop.getX(), squareDrop.getY());
            textureActor.setUserObject(i);
            textureActor.addListener(new lastSquareListener());
            stage.addActor(textureActor);
        }

    }

    private void spawnSquare() {
        Rectangle squareDrop = new Rectangle();
        // xCount and yCount are the last column and row indexes: a 700 px screen with 100 px
        // squares gives (700-100)/100 = 6, so the square stays fully on screen.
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
        // The new square's tag is the array size after the add, one past the tags drawNewActor
        // assigned.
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

    @Override
    public void show() {
        // The stage only receives touches once this screen is shown.
        Gdx.input.setInputProcessor(stage);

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
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Empties the board and resets the expected tag before anything is released.
        stage.clear();
        squareArray.clear();
        currentSquare = 1;
        // Then releases the stage, the sound and the textures.
        stage.dispose();
        sound.dispose();
        normal.dispose();
        pressed.dispose();
        lose.dispose();
    }
}
