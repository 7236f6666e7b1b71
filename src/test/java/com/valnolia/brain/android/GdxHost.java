package com.valnolia.brain.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test side only: plays the Android host's part that Robolectric lacks for the libGDX view.
 * ShadowGraphics stands in for EGL's GL 2.0 check; TestGL20 for the renderer (GLES20 calls are
 * no-ops, shader and program checks succeed); and this class for the GL thread: it calls
 * onSurfaceChanged once, onDrawFrame per frame, and keeps drawing while a lifecycle step waits
 * for that thread. Touches are dispatched on the game view as a finger's would be.
 */
public class GdxHost {

    /**
     * Surface size given to onSurfaceChanged; touch flips y against HEIGHT.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowGraphics {
        @Implementation
        protected boolean checkGL20() {
            // Reports GL 2.0 as present so libGDX builds its view under Robolectric.
            return true;
        }
    }

    static class TestGL20 extends AndroidGL20 {
        @Override
        public void glGetShaderiv(int shader, int pname, IntBuffer params) {
            // Compile status reads as success (1) and every other query as 0, so shader creation
            // passes.
            params.put(0, pname == GL20.GL_COMPILE_STATUS ? 1 : 0);
        }

        @Override
        public void glGetProgramiv(int program, int pname, IntBuffer params) {
            // Link status reads as success (1) and every other query as 0, so program linking
            // passes.
            params.put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
        }

        @Override
        public String glGetString(int name) {
            return "";
        }
    }

    /**
     * Every GL10 method returns null; it exists only because the renderer callbacks take one.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private final AndroidGraphics graphics;

    /** Sets the renderer and makes the surface, which runs MyGdxGame.create(). */
    public GdxHost(AndroidApplication app) {
        graphics = (AndroidGraphics) app.getGraphics();
        // Set before onSurfaceChanged, since that runs create(), which may build textures and
        // shaders.
        Gdx.gl = Gdx.gl20 = new TestGL20();
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
    }

    public void frame() {
        graphics.onDrawFrame(GL);
    }

    /** Draws frames for the given real time (libGDX's Timer), then runs what was posted to the UI. */
    public void run(long millis) throws InterruptedException {
        // Real time passes because libGDX's Timer goes by the clock; at least one frame is drawn
        // even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            frame();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // A last frame runs tasks that came due during the final sleep.
        frame();
        // Runs what the game posted to the UI thread, such as header and dialog updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stage of the screen that takes touches now. */
    public Stage stage() {
        // Assumes the input processor is a Stage; a screen that sets any other processor fails
        // this cast.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** Touches the centre of an actor of the current stage. */
    public void touch(Actor actor) {
        // Stage coordinates have y up; adding the parent's position covers an actor inside one
        // group.
        float x = actor.getParent().getX() + actor.getX() + actor.getWidth() / 2;
        float y = actor.getParent().getY() + actor.getY() + actor.getHeight() / 2;
        View view = graphics.getView();
        long now = SystemClock.uptimeMillis();
        // Android's y grows downward, so y is flipped against HEIGHT.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, HEIGHT - y, 0));
        // libGDX handles queued touch events on the next frame, so a frame follows both down and
        // up.
        frame();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, HEIGHT - y, 0));
        frame();
    }

    /** Runs a lifecycle step (pause, finish) while this thread plays the GL thread. */
    public void whileDrawing(Runnable step) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // A pause waits for the GL thread to draw; without this loop the step would block.
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                frame();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glThread.start();
        try {
            step.run();
        } finally {
            // Stops the loop even if the step throws, and joins so no frame is drawn after this
            // returns.
            done.set(true);
            glThread.join();
        }
    }
}
