/*
 * Launches whatever activity the package manager returns as the package's launch entry, runs the
 * menu's posted work, and prints the pager's page count and laid-out pages, the current item, the
 * arrows' and sign-in button's visibility, the leaderboard label and the first started service,
 * asserting nothing.
 */
package com.valnolia.brain.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher tap does and prints what the menu shows. Not a test: run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the activity started is
        // the one declared there, not a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valnolia.brain.android");
        // asSubclass throws ClassCastException if that component is not an Activity.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity menu = Robolectric.buildActivity(start, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + start.getSimpleName());
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vpGames);
        System.out.println("Pages in the pager: " + pager.getAdapter().getCount() + ", laid out now:");
        // Only pages the pager has laid out as children are printed, which can be fewer than the
        // adapter's count.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            System.out.println("Page: " + text(page, R.id.tvTitleGame) + " - " + text(page, R.id.tvDescriptionGame));
        }
        System.out.println("Shown page: " + pager.getCurrentItem());
        System.out.println("Left arrow shown: " + shown(menu, R.id.btnLeftSwipe) + ", right arrow shown: " + shown(menu, R.id.btnRightSwipe));
        System.out.println("Sign-in button shown: " + shown(menu, R.id.sign_in_button) + ", leaderboards: " + text(menu.getWindow().getDecorView(), R.id.tvMyLeaderboard));
        // Prints null if the menu started no service.
        System.out.println("Music service started: " + shadowOf(menu).getNextStartedService());
    }

    /**
     * Assumes the id names a TextView under parent; a missing view throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both print false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
