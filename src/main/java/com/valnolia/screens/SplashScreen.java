/*
 * Shows a short fade of the clear colour, then switches to one of the three game screens held by
 * MyGdxGame, chosen by the number given at construction. show records the start time, render fades
 * for 500 ms before setting the next screen, and hide releases the batch.
 */
package com.valnolia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;
import com.valnolia.brain.MyGdxGame;

/**
 * Splash screen between games.
 *
 */
public class SplashScreen implements Screen {

    private int numberGame;

    /**
     * Constructor.
     */
    public SplashScreen(int numberGame) {
        this.numberGame = numberGame;
        camera = new OrthographicCamera();
        // The camera uses a fixed 480 by 800 view whatever the screen size.
        camera.setToOrtho(false, 480, 800);
        batch = new SpriteBatch();
    }

    private OrthographicCamera camera;
    private SpriteBatch batch;

    private long startTime;

    /**
     * Grey level carried across frames. Each frame moves it by 6, so the fade speed depends on the
     * frame rate.
     */
    int color = 204;

    @Override
    public void render(float delta) {
        Gdx.app.log("Log", "render");
        float R = 0;
        float G = 0;
        float B = 0;
        float alpha = 0f;


        // For the first 250 ms the colour darkens: from 204, the first frame clears to 202, 200
        // and 198 out of 255 with alpha 0.1. Afterwards it lightens by the same steps, and alpha
        // is -0.1 because it restarts at 0 each frame.
        if (TimeUtils.millis() - startTime < 250) {
            alpha += 0.1;
            R = (color -= 2) / 255f;
            G = (color -= 2) / 255f;
            B = (color -= 2) / 255f;
        }
        if (TimeUtils.millis() - startTime >= 250) {
            alpha -= 0.1;
            R = (color += 2) / 255f;
            G = (color += 2) / 255f;
            B = (color += 2) / 255f;
        }


        Gdx.gl.glClearColor(R, G, B, alpha);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        // The batch begins and ends with nothing drawn between the two calls.
        batch.begin();

        batch.end();
        // After 500 ms the matching game screen is set; any numberGame other than 1 to 3 leaves
        // this screen showing forever.
        if (TimeUtils.millis() > startTime + 500) {
            switch (numberGame) {
                case 1:
                    ((MyGdxGame) Gdx.app.getApplicationListener()).setScreen(MyGdxGame.game1);
                    break;
                case 2:
                    ((MyGdxGame) Gdx.app.getApplicationListener()).setScreen(MyGdxGame.game2);
                    break;
                case 3:
                    ((MyGdxGame) Gdx.app.getApplicationListener()).setScreen(MyGdxGame.game3);
                    break;
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        Gdx.app.log("my Splash Screen", "show called");
        // The timer starts when the screen is shown.
        startTime = TimeUtils.millis();
    }

    @Override
    public void hide() {
        // Each splash is made for one switch, so its batch is released once it is left.
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        batch.dispose();
    }

}
