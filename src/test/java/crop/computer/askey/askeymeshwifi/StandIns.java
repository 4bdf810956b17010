package crop.computer.askey.askeymeshwifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cloud.CloudStandIn;
import crop.computer.askey.askeymeshwifi.utility.DiscoveryMeshNodeTask;
import meshnode.MeshNodeStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Test rule: runs the mesh-node and cloud stand-ins from stubs/ around each test, points the app's
 * settings at them, and joins the phone to the mesh's Wi-Fi through Robolectric's shadows. Its
 * static helpers are what the tests share: waiting for the app's threads, and reading the screens.
 */
public class StandIns extends ExternalResource {
    public static final String CLOUD_URL = "http://127.0.0.1:" + CloudStandIn.DEFAULT_PORT + "/v1/";

    static {
        System.setProperty("PING_HOST", "127.0.0.1");
        System.setProperty("ASKEY_API_HOST", CLOUD_URL);
        System.setProperty("API_HOST", CLOUD_URL);
    }

    private final int[] nodeIndexes;
    /**
     * This field is public and can be replaced. A test may stop it and assign a MeshNodeStandIn
     * started from changed data, and after() then stops whichever one is here.
     */
    public MeshNodeStandIn nodes;
    public CloudStandIn cloud;

    /** Plays every node of stubs/hosts/meshnode/nodes.json, or only the given ones. */
    public StandIns(int... nodeIndexes) {
        this.nodeIndexes = nodeIndexes;
    }

    @Override
    protected void before() throws Throwable {
        cloud = CloudStandIn.start(CloudStandIn.DEFAULT_PORT);
        nodes = MeshNodeStandIn.start(MeshNodeStandIn.DEFAULT_DATA, nodeIndexes);
        // This step is skipped when no Robolectric application exists, because joinWifi gets its
        // WifiManager from that application.
        if (RuntimeEnvironment.getApplication() != null) {
            joinWifi("HomeMesh", "02:1a:2b:00:01:02");
        }
    }

    @Override
    protected void after() {
        nodes.stop();
        cloud.stop();
    }

    /** The phone on 127.0.0.1/8 (so the search goes to 127.255.255.255), joined to ssid at bssid. */
    public static void joinWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the low byte, which is why the /8 mask is 0xFF and not
        // 0xFF000000.
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Idles the main looper while the app's real threads run, until done holds (at most 30 s). */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, 30, done);
    }

    /** The same, at most seconds long. */
    public static void waitFor(String what, int seconds, Callable<Boolean> done) throws Exception {
        // Each round idles the main looper first, so messages the app's threads posted run before
        // done is checked. The deadline is tested only after done, so a condition that turns true
        // in the last round still passes. An exception from done ends the wait at once. For
        // example, 30 seconds gives a deadline 30000 ms of real time ahead, checked about every 50
        // ms.
        for (long end = System.currentTimeMillis() + seconds * 1000L; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
        }
    }

    /** How many threads now run code of the class or of its nested classes, e.g. the app's searches. */
    public static long running(Class<?> code) {
        // A thread counts once if any frame of its stack belongs to the class. Appending "$" to
        // both names keeps prefixes apart: for DiscoveryMeshNodeTask, a frame of
        // DiscoveryMeshNodeTask$1 matches, but one of DiscoveryMeshNodeTaskHelper does not.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> (frame.getClassName() + "$").startsWith(code.getName() + "$"))).count();
    }

    /** Idles the main looper until no thread runs code of the class and the looper has taken all they posted. */
    public static void waitForEnd(Class<?> code) throws Exception {
        Thread.sleep(200); // a thread just started shows the class in its stack once it runs
        // Both conditions are needed, because a thread may end after posting work the looper has
        // not yet run. This wait allows 60 s, not the default 30.
        waitFor(code.getSimpleName() + " ends", 60, () -> running(code) == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Once the screen's search (one, however often it was paused) has ended, leaves the screen: no search starts after that. */
    public static void leaveAfterTheSearch(ActivityController<?> screen) throws Exception {
        waitForEnd(DiscoveryMeshNodeTask.class);
        screen.pause().stop().destroy();
        // Advancing the paused clock by 10 s runs any delayed task the screen had posted, so a
        // search started again by such a task would show up in the count below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(200); // as in waitForEnd
        assertEquals(0, running(DiscoveryMeshNodeTask.class));
    }

    /** The data of stubs/hosts/meshnode/nodes.json, e.g. to change before MeshNodeStandIn.start(JsonObject). */
    public static JsonObject nodesJson() throws IOException {
        try (FileReader reader = new FileReader(MeshNodeStandIn.DEFAULT_DATA)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** The app's own preferences, where log-in and installation store their state. */
    public static SharedPreferences localData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("local_data", Context.MODE_PRIVATE);
    }

    /** The text of view id on screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the navigation (back) button of the toolbar in page. */
    public static void navigateUp(View page) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, and the toolbar's navigation button
        // is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        // Only the latest dialog is looked at, so an earlier one still showing under it is not
        // reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The class name of the next activity that from has started (left in the list), or null. */
    public static String nextScreen(Activity from) {
        // Peeking leaves the intent in the shadow's list, so repeated calls see the same screen
        // and a later getNextStartedActivity can still take it.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
