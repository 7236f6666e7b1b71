/*
 * Starts the menu and one game under Robolectric as a quick check: the menu pager holds three
 * games, and game 1 shows its title, a best score of 0 when none is stored, and one child in the
 * game container.
 */
package com.valnolia.brain.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolia.brain.android.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android.AndroidGraphics", shadows = GdxHost.ShadowGraphics.class)
public class AppStartTest {

    @Test
    public void menuAndGameScreenStart() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        assertEquals(3, pager.getAdapter().getCount());

        // Game 1 is Last Square; the intent is built the way the menu builds it.
        Intent intent = new Intent(menu, AndroidLauncher.class).putExtra("game", 1);
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
        assertEquals("Last Square", ((TextView) game.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals("Best score: 0", ((TextView) game.findViewById(R.id.tvBestScore)).getText().toString());
        assertEquals(1, ((RelativeLayout) game.findViewById(R.id.containerGame)).getChildCount());
    }
}
