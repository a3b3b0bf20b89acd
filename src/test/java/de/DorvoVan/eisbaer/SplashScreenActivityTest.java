/*
 * Checks the startup path. The first test starts whatever activity the manifest's launch intent
 * names, and checks that it is the splash screen, that it opens MainActivity after exactly two
 * seconds of main-looper time and finishes itself, and that MainActivity can then be set up from
 * that intent. The second test checks that leaving the splash with back during the delay means
 * nothing is started once the delay has passed.
 */
package de.DorvoVan.eisbaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts the app as the phone's launcher does: also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest 
{
    @Test
    public void launcherShowsSplashThenOpensMainActivityAfterTwoSeconds() throws Exception 
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, the same one a phone's
        // launcher uses.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the intent rather than named directly, so the test fails if the
        // manifest points elsewhere.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof SplashScreenActivity);

        // At 1900 ms the delay has not run out, so no activity may have started yet.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 100 ms more reaches the full 2000 ms delay.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Passing the splash's intent sets up MainActivity just as the splash started it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        System.out.println("Started " + main.getTitle() + ": " + main.getLocalClassName() + " after the splash screen");
    }

    @Test
    public void backDuringTheDelayOpensNothingAfterwards() 
    {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed before the delay ends, and the activity is then torn down fully.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        // Waits out the whole delay after destroy; any still-pending start would show up here.
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
