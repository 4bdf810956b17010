/*
 * Tests the screen that edits the mesh's own Wi-Fi name, key and encryption. A successful change
 * must reach the local key data, the first node's sysinfo and the cloud. It must then show a
 * reboot countdown that ends in the all-set dialog. A node that refuses writes must leave the
 * local and node copies unchanged. An earlier sticky connectivity broadcast must raise no
 * notification. OK with an empty DashboardActivity.meshesList closes the screen. onNode reads node
 * 0's sysinfo afresh, and type unlocks and fills the two text fields. Every test except the last
 * stores nodes and polls a dashboard before building the screen.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static crop.computer.askey.askeymeshwifi.StandIns.dialogMessage;
import static crop.computer.askey.askeymeshwifi.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.model.SysInfo;
import crop.computer.askey.askeymeshwifi.utility.ResetWifiCredentialThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** J23: the mesh's own Wi-Fi name, key and encryption, changed on the node and in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class EditWifiCredentialsActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final Installed installed = new Installed();
    private final Application app = RuntimeEnvironment.getApplication();

    private static SysInfo onNode() throws Exception {
        // The node is read on every call, so each assertion sees what it holds at that moment
        // rather than an earlier copy.
        return new SysInfo(Installed.nvget(0, "sysinfo"));
    }

    /** Unlocks name and key and types the new ones. */
    private static void type(EditWifiCredentialsActivity screen, String ssid, String key) {
        screen.findViewById(R.id.ibtn_lock_for_ssid).performClick();
        ((EditText) screen.findViewById(R.id.edt_edit_credentials_wifi_name)).setText(ssid);
        ((EditText) screen.findViewById(R.id.edt_edit_credentials_wifi_password)).setText(key);
    }

    @Test
    public void changesNodeAndCloudCountsDownAndShowsAllSet() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        EditWifiCredentialsActivity screen = Robolectric.buildActivity(EditWifiCredentialsActivity.class).setup().get();
        // These starting values come from the polled dashboard, so the screen must be built after
        // polledDashboard.
        assertEquals("HomeMesh", text(screen, R.id.edt_edit_credentials_wifi_name));
        assertEquals("mesh-key-2468", text(screen, R.id.edt_edit_credentials_wifi_password));
        assertEquals("WPA2+WPA(Mixed)", text(screen, R.id.txt_edit_credentials_wifi_encryption));

        type(screen, "CabinMesh", "cabin-key-97531");
        // Encryption has its own lock, separate from the one type clicks for the name and key.
        screen.findViewById(R.id.ibtn_lock_for_encryptioin).performClick();
        screen.findViewById(R.id.txt_edit_credentials_wifi_encryption).performClick();
        NumberPicker encryptions = screen.findViewById(R.id.numberPicker1);
        encryptions.setValue(1);
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with the move from 0 to 1.
        shadowOf(encryptions).getOnValueChangeListener().onValueChange(encryptions, 0, 1);
        // Tapping lv_picker closes the picker, so the choice takes effect before OK.
        screen.findViewById(R.id.lv_picker).performClick();
        screen.findViewById(R.id.toolbar_ok).performClick();

        // The wait covers two results that finish separately: the local "name,key" pair and the
        // cloud account.
        StandIns.waitFor("the phone and the cloud have the new Wi-Fi", () -> "CabinMesh,cabin-key-97531".equals(
                SharedPreferencesData.getLocalKeyData(app, SharedPreferencesData.NEW_SSID_PASSWORD_KEY))
                && standIns.cloud.account(Installed.EMAIL).attr.contains("CabinMesh"));
        assertEquals("CabinMesh", onNode().get("wlanap2Gssid1"));
        assertEquals("cabin-key-97531", onNode().get("wlanap2Gpassphrase1"));
        // Picking index 1 in the picker must be written to the node as wlanap2Gencryption1 = "3".
        assertEquals("3", onNode().get("wlanap2Gencryption1"));
        assertTrue(standIns.cloud.account(Installed.EMAIL).attr.contains("cabin-key-97531"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.lilay_reboot).getVisibility());
        // After 10 s the progress bar must be part way, between 0 and 100. After a further 11 s,
        // 21 s in all, the countdown has ended and the all-set dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int progress = ((ProgressBar) screen.findViewById(R.id.pb_reboot)).getProgress();
        assertTrue(progress > 0 && progress < 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(screen.getString(R.string.dialog_mesh_all_set_message), dialogMessage());
    }

    @Test
    public void aNodeThatRefusesKeepsTheOldCredentials() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        // Node 0 is told to refuse writes before the screen is built.
        standIns.nodes.refuseWrites(0, true);
        EditWifiCredentialsActivity screen = Robolectric.buildActivity(EditWifiCredentialsActivity.class).setup().get();
        // Only the name changes here; the key is typed as the one already in use.
        type(screen, "CabinMesh", "mesh-key-2468");
        screen.findViewById(R.id.toolbar_ok).performClick();
        // A refused change leaves nothing visible to poll, so the test waits until no
        // ResetWifiCredentialThread is alive. It then idles the main looper so work posted from
        // that thread runs.
        StandIns.waitFor("the refused change has ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof ResetWifiCredentialThread));
        shadowOf(Looper.getMainLooper()).idle();
        // The local pair must still hold the old name and key.
        assertEquals("HomeMesh,mesh-key-2468", SharedPreferencesData.getLocalKeyData(app, SharedPreferencesData.NEW_SSID_PASSWORD_KEY));
        assertEquals("HomeMesh", onNode().get("wlanap2Gssid1"));
    }

    @Test
    public void theConnectionBeforeTheRebootSendsNoNotification() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        // the platform keeps the last connectivity broadcast sticky
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EditWifiCredentialsActivity screen = Robolectric.buildActivity(EditWifiCredentialsActivity.class).setup().get();
        type(screen, "CabinMesh", "cabin-key-97531");
        screen.findViewById(R.id.toolbar_ok).performClick();
        StandIns.waitFor("the node has the new Wi-Fi", () -> "CabinMesh,cabin-key-97531".equals(
                SharedPreferencesData.getLocalKeyData(app, SharedPreferencesData.NEW_SSID_PASSWORD_KEY)));
        shadowOf(Looper.getMainLooper()).idle();
        // No notification may come from that early broadcast.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void okWithNoNodeListedClosesTheScreen() {
        // The list is empty rather than null, so the screen finds no node to change.
        DashboardActivity.meshesList = new ArrayList<>();
        EditWifiCredentialsActivity screen = Robolectric.buildActivity(EditWifiCredentialsActivity.class).setup().get();
        type(screen, "CabinMesh", "cabin-key-97531");
        screen.findViewById(R.id.toolbar_ok).performClick();
        // The screen must be finishing right after the click, with no wait.
        assertTrue(screen.isFinishing());
    }
}
