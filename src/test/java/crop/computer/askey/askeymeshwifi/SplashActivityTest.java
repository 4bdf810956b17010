/*
 * Robolectric tests of the splash routing. Each test sets first_launch, log_in and status in the
 * localData preferences and builds SplashActivity. It then advances the main looper by three
 * seconds so any delayed start has run, and reads the next started screen. The pause-and-resume
 * test checks that the delay still starts only one screen.
 */
package crop.computer.askey.askeymeshwifi;

import static crop.computer.askey.askeymeshwifi.StandIns.localData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.InstallMeshActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** J1: the splash screen routes by the stored first-launch, log-in and status values. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * idleFor runs the main-looper tasks posted up to three seconds ahead, so the splash has
     * started its next screen before nextScreen looks.
     */
    private String openedAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return StandIns.nextScreen(splash);
    }

    @Test
    public void firstLaunchOpensInstall() {
        // With nothing stored, the splash treats this as the first launch and opens the install
        // screen.
        assertEquals(InstallMeshActivity.class.getName(), openedAfterSplash());
    }

    @Test
    public void loggedOutOpensLogIn() {
        // first_launch set to false with no log_in stored sends the user to the log-in screen.
        localData().edit().putBoolean("first_launch", false).commit();
        assertEquals(LogInActivity.class.getName(), openedAfterSplash());
    }

    @Test
    public void loggedInRoutesByStatus() {
        localData().edit().putBoolean("first_launch", false).putBoolean("log_in", true).commit();
        // Logged in with no status stored opens FirstAccessPointActivity, the same screen that
        // installing gives.
        assertEquals(FirstAccessPointActivity.class.getName(), openedAfterSplash());
        String[][] routes = {
                {"installing", FirstAccessPointActivity.class.getName()},
                {"setNewSSID", AddMeshNodeActivity.class.getName()},
                {"finish", DashboardActivity.class.getName()}};
        for (String[] route : routes) {
            // Each pass builds a new splash on the same preferences, changing only the status.
            localData().edit().putString("status", route[0]).commit();
            // The status is the assertion message, so a failure names the route that went wrong.
            assertEquals(route[0], route[1], openedAfterSplash());
        }
    }

    @Test
    public void pausedAndResumedSplashOpensOneScreen() {
        // Pausing and resuming before the looper is idled acts out a user who leaves and comes
        // back during the splash delay.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        // A second started activity here would mean that the delayed start ran once for each
        // resume.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
