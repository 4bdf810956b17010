/*
 * Drives the guest Wi-Fi screen after a dashboard has polled three stored nodes. It lists guest
 * devices, turns the guest network off, renames it with a new key, shares the credentials and
 * shows them full screen. A change that finishes while the screen is paused must leave no
 * WifiSSIDBroadcastReceiver registered after destroy. A password that is too short must be refused
 * with a toast and not written. Results are checked both on DashboardActivity.mainGuestWifiConfig
 * and on node 0's wlvwlan2g value, which onNode reads fresh on every call.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.model.GuestWifiConfig;
import crop.computer.askey.askeymeshwifi.model.Wlvwlan2g;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** J17: the guest Wi-Fi screen against the mesh-node stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuestWifiActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final Installed installed = new Installed();

    /** The guest network as the first node holds it. */
    private static GuestWifiConfig onNode() throws Exception {
        // The node's raw wlvwlan2g value is parsed through Wlvwlan2g and then wrapped in
        // GuestWifiConfig, the same type the dashboard keeps.
        return new GuestWifiConfig(new Wlvwlan2g(Installed.nvget(0, "wlvwlan2g")));
    }

    @Test
    public void switchesRenamesSharesShowsAndListsGuests() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        GuestWifiActivity screen = Robolectric.buildActivity(GuestWifiActivity.class).setup().get();
        // The order is compared exactly: Visitor Phone comes before Visitor Laptop.
        assertEquals(Arrays.asList("Visitor Phone", "Visitor Laptop"),
                Installed.rows(screen.findViewById(R.id.rc_guest_device_list), R.id.txt_device_name));

        Switch guestOn = screen.findViewById(R.id.sw_guest_wifi);
        // The guest network starts on, as polled from the nodes.
        assertTrue(guestOn.isChecked());
        guestOn.performClick();
        // The 100 ms idle lets the screen send the switch's change; waitFor then waits for the
        // node's answer to update the shared config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandIns.waitFor("the guest Wi-Fi is off", () -> !DashboardActivity.mainGuestWifiConfig.isWifiEnable());
        assertFalse(onNode().isWifiEnable());
        assertEquals(screen.getString(R.string.activity_guest_wifi_inactive), StandIns.text(screen, R.id.txt_active_status));

        ((EditText) screen.findViewById(R.id.edt_guest_wifi_ssid)).setText("Cafe_Guest");
        ((EditText) screen.findViewById(R.id.edt_guest_wifi_password)).setText("coffee-2024");
        screen.findViewById(R.id.ibtn_apply_guest_credentials).performClick();
        // The test waits on the shared config first and only then reads the node, which must hold
        // the same name and key.
        StandIns.waitFor("the guest Wi-Fi is renamed", () -> "Cafe_Guest".equals(DashboardActivity.mainGuestWifiConfig.getSsid()));
        assertEquals("Cafe_Guest", onNode().getSsid());
        assertEquals("coffee-2024", onNode().getPassword());

        screen.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, so the actual send intent is carried inside
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GUEST WIFI SSID: Cafe_Guest\nGUEST WIFI PASSWORD: coffee-2024", send.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btn_full_screen).performClick();
        // The full-screen activity is built from the intent the screen started, so it receives the
        // same credentials.
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Cafe_Guest", StandIns.text(full, R.id.txt_guest_wifi_ssid));
        assertEquals("coffee-2024", StandIns.text(full, R.id.txt_guest_wifi_password));
    }

    @Test
    public void aSuccessWhilePausedLeavesNoReceiverAfterDestroy() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        ActivityController<GuestWifiActivity> screen = Robolectric.buildActivity(GuestWifiActivity.class).setup();
        screen.get().findViewById(R.id.sw_guest_wifi).performClick();
        // the screen is left at once, so the switch's change is sent and succeeds while it is paused
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandIns.waitFor("the guest Wi-Fi is off", () -> !DashboardActivity.mainGuestWifiConfig.isWifiEnable());
        // The screen is stopped and destroyed only after the change has succeeded, which is the
        // order that could leave a receiver behind.
        screen.stop().destroy();
        // Every receiver still registered on the application is checked, and none may be a
        // WifiSSIDBroadcastReceiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof GuestWifiActivity.WifiSSIDBroadcastReceiver));
    }

    @Test
    public void tooShortPasswordIsNotApplied() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        GuestWifiActivity screen = Robolectric.buildActivity(GuestWifiActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_guest_wifi_password)).setText("short");
        screen.findViewById(R.id.ibtn_apply_guest_credentials).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        // The node must still hold the key it was stored with.
        assertEquals("guest-key-1357", onNode().getPassword());
    }
}
