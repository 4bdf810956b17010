/*
 * Logs in through LogInActivity against accounts in standIns.cloud and checks which screen comes
 * next and what goes into local preferences. Each test adds an account with an attr JSON, types
 * the email and password, and clicks log in. The answer arrives asynchronously, so tests wait for
 * either a started screen or a dialog. The attr content decides the route and the values stored,
 * and confirmstatus decides whether the account is accepted.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J4: log in routes by the account's cloud status; a wrong password or an unverified account is refused. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
    /**
     * Rule giving each test its cloud accounts through standIns.cloud.
     */
    @Rule
    public StandIns standIns = new StandIns(0);

    private LogInActivity logIn(String email, String password) {
        // Each call builds a new activity, so a second log in in the same test starts from an
        // empty screen.
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) logIn.findViewById(R.id.edt_account_email)).setText(email);
        ((EditText) logIn.findViewById(R.id.edt_account_password)).setText(password);
        // The click only starts the request; callers must wait for its outcome.
        logIn.findViewById(R.id.ibtn_log_in).performClick();
        return logIn;
    }

    /** Waits for a dialog from the log-in screen and answers its message; it dismisses the dialog. */
    private String refusal() throws Exception {
        // The log-in answer is asynchronous, so the dialog is polled for.
        StandIns.waitFor("a dialog shows", () -> StandIns.dialogMessage() != null);
        String message = StandIns.dialogMessage();
        // Dismissed so that a later wait in the same test does not match this dialog again.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void logInRoutesByCloudStatusAndStoresIt() throws Exception {
        // confirmstatus 1 lets the account in. The third test shows that an account without it is
        // refused as not verified.
        standIns.cloud.addAccount("ann@example.com", "secret-123", "{\"status\":\"setNewSSID\","
                + "\"default_ssid\":\"Askey5100\",\"default_wifi_key\":\"key12345\","
                + "\"current_ssid\":\"HomeMesh\",\"current_wifi_key\":\"pass12345\"}").confirmstatus = 1;
        LogInActivity logIn = logIn("ann@example.com", "secret-123");
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(logIn) != null);

        // The status setNewSSID sends the user on to AddMeshNodeActivity.
        assertEquals(AddMeshNodeActivity.class.getName(), StandIns.nextScreen(logIn));
        SharedPreferences local = StandIns.localData();
        assertTrue(local.getBoolean("log_in", false));
        assertEquals("setNewSSID", local.getString("status", null));
        // The pair stored is current_ssid and current_wifi_key joined by a comma; the default SSID
        // and key are not used.
        assertEquals("HomeMesh,pass12345", local.getString("New_SSID_Password_Key", null));
    }

    @Test
    public void logInKeepsTheRoomsOfAnAccountWithoutWifiData() throws Exception {
        // attr has no SSID or key fields, only meshInfos with one room.
        standIns.cloud.addAccount("ann@example.com", "secret-123", "{\"status\":\"finish\",\"meshInfos\":[{\"room\":\"Study\","
                + "\"meshLanMac\":\"02:1A:2B:00:02:00\",\"mesh2GMac\":\"02:1A:2B:00:02:01\",\"mesh5GMac\":\"02:1A:2B:00:02:02\"}]}").confirmstatus = 1;
        LogInActivity logIn = logIn("ann@example.com", "secret-123");
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(logIn) != null);

        // The room is stored under the node's LAN MAC as the key, the same place the scan check in
        // FirstAccessPointActivityTest looks.
        assertEquals("Study", StandIns.localData().getString("02:1A:2B:00:02:00", null));
    }

    @Test
    public void wrongPasswordAndUnverifiedAccountAreRefused() throws Exception {
        // attr "default" with no confirmstatus set, so a correct password still meets the
        // unverified refusal.
        standIns.cloud.addAccount("ann@example.com", "secret-123", "default");
        LogInActivity wrong = logIn("ann@example.com", "secret-124");
        // The password differs by one character and gets the incorrect-account message.
        assertEquals(wrong.getString(R.string.dialog_incorrect_account_message), refusal());

        LogInActivity unverified = logIn("ann@example.com", "secret-123");
        assertEquals(unverified.getString(R.string.dialog_account_not_verified_message), refusal());
        // The refused account starts no screen and leaves log_in false.
        assertNull(shadowOf(unverified).getNextStartedActivity());
        assertFalse(StandIns.localData().getBoolean("log_in", false));
    }
}
