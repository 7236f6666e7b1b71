/*
 * Runs a memory game on a square grid of tiles: a random set of tiles is shown green, then after
 * 1.4 seconds they turn red like the rest, and the player must tap each hidden one.
 * drawFieldSquare builds a round and its hide timer. The tile factories tag each tile with an
 * Integer user object (0 wrong, 1 still to find, 2 found), and the nested listener reads that tag
 * on each tap. The shared clicked flag blocks taps while targets are on show or a round is ending.
 * A finished round adds score, grows the round or the field, shows a splash and builds the next
 * field, while a wrong tap reveals the rest and ends the game through MyGdxGame.
 */
package com.valnolia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.valnolia.actor.TextureActor;
import com.valnolia.brain.MyGdxGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Game3 implements Screen {

    /**
     * Screen width is divided as an int before conversion, so a 720-pixel width gives 102. The
     * size is fixed when the screen is constructed.
     */
    private float SQUARE_WIDTH = Gdx.graphics.getWidth() / 7;
    private float SQUARE_HEIGHT = SQUARE_WIDTH;
    private float SCREEN_WIDTH = Gdx.graphics.getWidth();
    private float SCREEN_HEIGHT = Gdx.graphics.getHeight();

    /**
     * Gates every tap: false while the targets are on show and while a round is ending, true once
     * the targets have been hidden.
     */
    private boolean clicked = true;
    /**
     * Number of targets still to tap in the current round, raised by drawActor and lowered by each
     * correct tap.
     */
    private int countCurrentSquare = 0;
    private int size_field = 2;
    /**
     * A round shows count_selected_square + 1 targets, not count_selected_square.
     */
    private int count_selected_square = 1;
    private int level = 1;
    private int score = 0;
    private boolean clickSound = true;

    private MyGdxGame myGdxGame;
    private Stage stage;
    private Texture green;
    private Texture red;
    private Texture lose;
    private Sound sound;

    /**
     * Constructor.
     */
    public Game3(SpriteBatch batch, MyGdxGame myGdxGame) {
        this.myGdxGame = myGdxGame;
        stage = new Stage(new ExtendViewport(SCREEN_WIDTH, SCREEN_HEIGHT), batch);
        green = new Texture(Gdx.files.internal("square_game_two_normal_2.png"));
        red = new Texture(Gdx.files.internal("square_game_two_pressed_2.png"));
        lose = new Texture(Gdx.files.internal("square_lose.png"));
        stage.clear();

        drawFieldSquare(size_field, count_selected_square);

        sound = Gdx.audio.newSound(Gdx.files.internal("cling.wav"));
        // The click sound is on unless the SOUND preferences store false under the key sound.
        clickSound = Gdx.app.getPreferences("SOUND").getBoolean("sound", true);
    }

    /**
     * For drawing square Depending on the size of the field and on the number of squares to be selected.
     *
     * @param field_size          partially the size of the field to square
     * @param count_select_square number of squares to be selected
     */
    private void drawFieldSquare(final int field_size, int count_select_square) {
        clicked = false;
        countCurrentSquare = 0;
        int size = field_size * field_size;

        ArrayList<Integer> numbers = new ArrayList<Integer>();

        for (int i = 0; i < size; i++) {
            numbers.add((i + 1));
        }
        Collections.shuffle(numbers);

        // Keeps count_select_square + 1 of the shuffled numbers as target positions; for a 2 by 2
        // field with 1 selected, 4 - 1 - 1 = 2 are removed, leaving 2 targets.
        for (int i = 0; i < field_size * field_size - count_select_square - 1; i++) {
            numbers.remove(numbers.size() - 1);
        }

        Collections.sort(numbers);

        // write of all positions
        int count = 1;
        // Positions are numbered from 1 across the nested loops, and a position whose number was
        // kept becomes a target tile.
        for (int i = 0; i < field_size; i++) {
            for (int j = 0; j < field_size; j++) {
                boolean drawUnselected = true;
                if (numbers.contains(count)) {
                    drawUnselected = false;
                }
                count++;
                stage.addActor(drawActor(i, j, drawUnselected));
            }
        }
        // here preservation Group at a center
        float widthGroup = size_field * SQUARE_WIDTH + (size_field - 1) * 10;
        float centerX = (SCREEN_WIDTH - widthGroup) / 2;
        float centerY = (SCREEN_HEIGHT - widthGroup) / 2;
        stage.getRoot().setPosition(centerX, centerY);

        float delay = 1.4f;

        // After the delay, taps are enabled and each target is swapped for a red tile that keeps
        // tag 1, which hides the targets. Removal goes through the iterator and the new tiles are
        // added after the loop, so the array does not grow while it is walked.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                clicked = true;
                Iterator<Actor> iter = stage.getActors().iterator();
                Array<Actor> actorArray = new Array<Actor>();
                while (iter.hasNext()) {
                    Actor textureActor = iter.next();
                    if ((Integer) textureActor.getUserObject() == 1) {
                        actorArray.add(drawActorCoordRed(textureActor.getX(), textureActor.getY()));
                        iter.remove();
                    }
                }
                for (Actor actorItem : actorArray) {
                    stage.addActor(actorItem);
                }
            }
        }, delay);
    }

    /**
     * For count of square.
     *
     * @param unselected true for a red square, false for a square to be selected
     * @return actor square
     */
    private Actor drawActor(float x, float y, boolean unselected) {
        // Tag 0 marks a wrong tile and tag 1 a target. Each target also raises countCurrentSquare,
        // which the tap listener counts back down.
        TextureActor textureActor;
        if (unselected) {
            textureActor = new TextureActor(red);
            textureActor.setUserObject(0);
        } else {
            textureActor = new TextureActor(green);
            textureActor.setUserObject(1);
            countCurrentSquare++;
        }
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        // Grid indices become offsets of one tile plus a 10-unit gap per step.
        textureActor.setPosition(SQUARE_WIDTH * x + x * 10, SQUARE_HEIGHT * y + y * 10);
        textureActor.addListener(new orderSquareListener());
        return textureActor;
    }

    /**
     * drewing of actor square
     *
     * @param x for position actor
     * @param y for position actor
     * @return actor
     */
    private Actor drawActorCoordRed(float x, float y) {
        TextureActor textureActor = new TextureActor(red);
        // Keeps tag 1 so the hidden target still counts as correct when tapped.
        textureActor.setUserObject(1);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(x, y);
        textureActor.addListener(new orderSquareListener());
        return textureActor;
    }

    private Actor drawActorCoordGreen(float x, float y) {
        TextureActor textureActor = new TextureActor(green);
        // Tag 2 marks a found target; a tap on it only plays the sound.
        textureActor.setUserObject(2);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(x, y);
        textureActor.addListener(new orderSquareListener());
        return textureActor;
    }
	/*
     * drawing the lose square over the wrongly clicked one
	 */
    private void drawLoseSquare(Actor loseActor) {
        // Overlay tiles made here and in drawGoodSquare carry no tag and no listener.
        TextureActor textureActor = new TextureActor(lose);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(loseActor.getX(), loseActor.getY());
        stage.addActor(textureActor);
    }

	/*
     * drawing a green square over a square that had to be selected
	 */

    private void drawGoodSquare(Actor goodActor) {
        TextureActor textureActor = new TextureActor(green);
        textureActor.setSize(SQUARE_WIDTH, SQUARE_HEIGHT);
        textureActor.setPosition(goodActor.getX(), goodActor.getY());
        stage.addActor(textureActor);
    }

	/*
     * Listener for square
	 */

    private class orderSquareListener extends InputListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // if for exclusion second click of square
            if (clicked) {
                if (clickSound) {
                    sound.play();
                }
                Actor actor = event.getListenerActor();
                // The tag of the tapped tile picks the case: 1 is a correct tap and 0 a wrong one.
                if ((Integer) actor.getUserObject() == 1) {
                    //change on green square
                    stage.addActor(drawActorCoordGreen(actor.getX(), actor.getY()));
                    actor.remove();
                    countCurrentSquare--;
                    // When the last target is found, taps are blocked and the next round starts
                    // after half a second.
                    if (countCurrentSquare == 0) {
                        clicked = false;

                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                clicked = true;
                                // Points are the number of targets times the level, so the first
                                // round gives (1 + 1) * 1 = 2.
                                score += (count_selected_square + 1) * level;
                                myGdxGame.setScore(score);
                                stage.clear();

                                // choose level
                                if (count_selected_square < size_field * size_field / 2) {
                                    count_selected_square++;
                                } else {
                                    // next level
                                    count_selected_square = 1;
                                    size_field++;
                                    level++;
                                }
                                /* change btwn levels */
                                ((MyGdxGame) Gdx.app.getApplicationListener()).setScreen(new SplashScreen(3));
                                drawFieldSquare(size_field, count_selected_square);
                            }
                        }, 0.5f);
                    }
                    // wrong click
                } else if ((Integer) actor.getUserObject() == 0) {
                    clicked = false;
                    // The count is read before drawGoodSquare appends overlays, so the loop visits
                    // only the original tiles. The overlays have no user object, and calling
                    // toString on them would fail.
                    int count = stage.getActors().size;
                    for (int i = 0; i < count; i++) {
                        if (Integer.parseInt(stage.getActors().get(i).getUserObject().toString()) == 1) {
                            drawGoodSquare(stage.getActors().get(i));
                        }
                    }
                    drawLoseSquare(event.getListenerActor());

                    float delay = 1.5f;
                    // clicked stays false during this delay, so no tap is taken until a new field
                    // is built.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            stage.clear();
                            myGdxGame.endGame(score);
                            score = 0;
                            myGdxGame.setScore(score);
                        }
                    }, delay);
                }
            }
            // Returning true makes the stage pass the matching touchUp to this listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            Gdx.app.log("Log", "Released: Next button.");
            super.touchUp(event, x, y, pointer, button);
        }
    }

    @Override
    public void render(float delta) {
        // Clears to a light grey of 234 out of 255 on each channel, then updates and draws the
        // stage.
        float color = 234f / 255;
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
        // Taps reach the tile listeners only while the stage is the input processor.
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
        // Removes the actors, then releases the textures, sound and stage made in the constructor.
        stage.clear();
        green.dispose();
        red.dispose();
        lose.dispose();
        sound.dispose();
        stage.dispose();
    }

}
