/*
 * Runs the Launch test through JUnit and exits with 0 if it passed, 1 otherwise. The test opens
 * the splash, advances the paused main looper 3 s, then builds whichever activity the splash
 * started, using that intent.
 */
package crop.computer.askey.askeymeshwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: runs the stand-ins from stubs/, launches the launcher activity in
 * Robolectric, lets the splash run and prints which screen opened.
 */
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Rule
        public StandIns standIns = new StandIns();

        @Test
        public void launch() throws ClassNotFoundException {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            // This fails with a NullPointerException if the splash started nothing within those 3
            // s.
            Intent next = shadowOf(splash).getNextStartedActivity();
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(screen, next).setup();
            System.out.println("Opened: " + screen.getName());
        }
    }
}
