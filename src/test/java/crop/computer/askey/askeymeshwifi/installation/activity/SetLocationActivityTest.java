/*
 * Tests SetLocationActivity and the ApplyWiFiSettingActivity it opens: choosing a room for the
 * found node, and applying a new Wi-Fi name and key to the node and the cloud. nodeFound reads
 * node 0's sysinfo through AdvancedCgiCmd and puts it into the static
 * FirstAccessPointActivity.mHttpMeshInfo and the default SSID preference. Tests then confirm
 * results by reading the node's sysinfo again and the cloud account's attr JSON. The countdowns
 * are advanced by idling the main looper for set durations.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static crop.computer.askey.askeymeshwifi.StandIns.dialogMessage;
import static crop.computer.askey.askeymeshwifi.StandIns.nextScreen;
import static crop.computer.askey.askeymeshwifi.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.installation.fragment.ModifyWiFiSettingFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.SetLocationFragment;
import crop.computer.askey.askeymeshwifi.model.HttpMeshInfo;
import crop.computer.askey.askeymeshwifi.model.SysInfo;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import meshnode.MeshNodeStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** J10–J11: the room of the found node and its new Wi-Fi name and key, against the node and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {
    /**
     * Address that AdvancedCgiCmd reaches node 0 on, both in nodeFound and when checking the
     * applied settings.
     */
    private static final String NODE_IP = "127.0.0.2";
    /**
     * Email of the cloud record that loggedIn creates and cloudAttr reads.
     */
    private static final String OWNER = "owner@example.com";

    @Rule
    public StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private SetLocationActivity activity;

    /** Node 0 found as FindApFragment leaves it: its sysinfo read and its Wi-Fi stored as the default (and no earlier apply result). */
    @Before
    public void nodeFound() {
        // Static flag reset here because static state carries over between tests in the same run.
        ApplyWiFiSettingActivity.resetWiFiCredentialSuccess = false;
        // A new HttpMeshInfo drops what an earlier test left in the static field.
        FirstAccessPointActivity.mHttpMeshInfo = new HttpMeshInfo();
        FirstAccessPointActivity.mHttpMeshInfo.setSysInfo(AdvancedCgiCmd.execute(NODE_IP, AdvancedCgiCmd.getCmd("sysinfo"), 5000));
        // Stored as "ssid,key", the form skipKeepsTheDefaults reads back as
        // HomeMesh,mesh-key-2468.
        SharedPreferencesData.saveKeyAndData(app, "Default_SSID_Password_KEY",
                FirstAccessPointActivity.mHttpMeshInfo.getmSSID() + "," + FirstAccessPointActivity.mHttpMeshInfo.getmWiFiKey());
        // Built last so the activity starts with the node data and default pair already in place.
        activity = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
    }

    private Fragment page() {
        // SetLocationActivity uses its own container id, not the one in FirstAccessPointActivity.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * Generic so callers can assign to EditText or other view types without a cast.
     */
    private <T extends View> T view(int id) {
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account signed up in the cloud and logged in here. */
    private void loggedIn() throws IOException {
        // The uuid stored under account_uuid links the app's cloud updates to OWNER's record, so
        // tests can read that record's attr afterwards.
        String uuid = AskeySimpleService.getInstance().createRecord(OWNER, "Secret-123").getUuid();
        SharedPreferencesData.saveKeyAndData(app, "account_uuid", uuid);
    }

    private void toWifiPage() {
        // Opens the Wi-Fi page directly, skipping the room page.
        FunctionModel.goToPage(activity, R.id.activity_fragment_container, new ModifyWiFiSettingFragment());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject cloudAttr() throws Exception {
        // attr is the cloud record's JSON string, parsed fresh on each call.
        return new JSONObject(standIns.cloud.account(OWNER).attr);
    }

    @Test
    public void roomIsTypedOrPickedAndStored() throws Exception {
        EditText room = view(R.id.edt_custom_room);
        // A name containing "!" is refused with the inValid_mesh_name toast and the page stays.
        room.setText("A!");
        click(R.id.ibtn_next);
        assertEquals(activity.getString(R.string.inValid_mesh_name), ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof SetLocationFragment);

        room.setText("Office");
        click(R.id.ibtn_next);
        assertTrue(page() instanceof ModifyWiFiSettingFragment);
        // The typed room is stored under node 0's LAN MAC as the key.
        assertEquals("Office", SharedPreferencesData.getLocalKeyData(app, "02:1A:2B:00:01:00"));

        // back, and a room picked from the list takes the place of the typed one
        StandIns.navigateUp(page().getView());
        click(R.id.rbtn_room_choices);
        // Picking an entry from the list replaces the typed room, here with Living Room.
        click(R.id.lv_grayPart);
        click(R.id.ibtn_next);
        assertTrue(page() instanceof ModifyWiFiSettingFragment);
        // Mac_Name_Pair_Key holds a JSON array of meshLanMac and room pairs. The choice replaced
        // the earlier entry instead of adding one, so the array has one item.
        JSONArray rooms = new JSONArray(SharedPreferencesData.getLocalKeyData(app, "Mac_Name_Pair_Key"));
        assertEquals(1, rooms.length());
        assertEquals("02:1A:2B:00:01:00", rooms.getJSONObject(0).getString("meshLanMac"));
        assertEquals("Living Room", rooms.getJSONObject(0).getString("room"));
        // The room is also stored under a second MAC of the same node.
        assertEquals("Living Room", SharedPreferencesData.getLocalKeyData(app, "02:1A:2B:00:01:02"));
    }

    /**
     * Creates the Wi-Fi MyMesh-01 (key new-key-1234) and opens the apply screen (put in the
     * background before the node answers, if inBackground), until node and cloud have it.
     */
    private ActivityController<ApplyWiFiSettingActivity> applyNewWifi(boolean inBackground) throws Exception {
        // A stored account uuid is needed for the cloud to receive the new Wi-Fi.
        loggedIn();
        toWifiPage();
        ((EditText) view(R.id.edt_wifi_ssid)).setText("MyMesh-01");
        ((EditText) view(R.id.edt_wifi_key)).setText("new-key-1234");
        assertTrue(view(R.id.ibtn_create_wifi).isShown());
        click(R.id.ibtn_create_wifi);
        // Robolectric only records the started intent, so the test builds ApplyWiFiSettingActivity
        // from it by hand.
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyWiFiSettingActivity.class.getName(), apply.getComponent().getClassName());

        ActivityController<ApplyWiFiSettingActivity> applying;
        // Building and pausing inside the lock on standIns.nodes puts the background case ahead of
        // the node's answer, as the method comment requires.
        synchronized (standIns.nodes) {
            applying = Robolectric.buildActivity(ApplyWiFiSettingActivity.class, apply).setup();
            if (inBackground) {
                applying.pause();
            }
        }
        // Array so the lambda can keep the last sysinfo it read for the key check below.
        SysInfo[] node = new SysInfo[1];
        waitFor("the node and the cloud have the new Wi-Fi", () -> {
            node[0] = new SysInfo(AdvancedCgiCmd.execute(NODE_IP, AdvancedCgiCmd.getCmd("sysinfo"), 5000));
            // The node must report the new 2.4 GHz SSID and the cloud attr must contain
            // current_ssid before the wait ends.
            return "MyMesh-01".equals(node[0].get("wlanap2Gssid1")) && standIns.cloud.account(OWNER).attr.contains("current_ssid");
        });
        // The key is checked on the same sysinfo read that matched the SSID.
        assertEquals("new-key-1234", node[0].get("wlanap2Gpassphrase1"));
        return applying;
    }

    @Test
    public void newWifiIsAppliedToNodeAndCloud() throws Exception {
        ActivityController<ApplyWiFiSettingActivity> applying = applyNewWifi(false);
        assertEquals("MyMesh-01", cloudAttr().getString("current_ssid"));
        assertEquals("new-key-1234", cloudAttr().getString("current_wifi_key"));
        assertEquals("setNewSSID", cloudAttr().getString("status"));
        assertEquals("MyMesh-01,new-key-1234", SharedPreferencesData.getLocalKeyData(app, "New_SSID_Password_Key"));

        // the countdown ends in the call to join the new Wi-Fi; back from the settings it goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(activity.getString(R.string.dialog_mesh_all_set_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(applying.get()).getNextStartedActivity().getAction());
        // A pause and resume stands for coming back from the settings.
        applying.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 more seconds the apply screen moves on to AddMeshNodeActivity.
        assertEquals(AddMeshNodeActivity.class.getName(), nextScreen(applying.get()));
    }

    @Test
    public void firmwareBefore1_01_72GetsTheOlderCommandsAndA90sCountdown() throws Exception {
        JsonObject data = StandIns.nodesJson();
        // Node 0's firmware is set to 1.01.70, and the nodes are restarted from the changed data.
        data.getAsJsonArray("nodes").get(0).getAsJsonObject().addProperty("fw_version", "1.01.70");
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(data);
        // nodeFound runs again so the sysinfo and the activity come from the restarted nodes.
        nodeFound();
        applyNewWifi(false);

        // the node's restart is given 90 s, not 20 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // At 21 s, where newer firmware already shows the dialog, nothing shows. At 91 s in all
        // the 90 s countdown is over.
        assertNull(dialogMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(activity.getString(R.string.dialog_mesh_all_set_message), dialogMessage());
    }

    @Test
    public void aResetEndingInTheBackgroundIsNoFailure() throws Exception {
        // The apply screen is paused before the node answers.
        applyNewWifi(true);
        assertEquals("setNewSSID", cloudAttr().getString("status"));
        // No toast appears, so the reset ending in the background is not reported as a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNotificationsScreenGoesOnWithTheCountdown() throws Exception {
        ActivityController<ApplyWiFiSettingActivity> applying = applyNewWifi(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first apply screen is fully destroyed, so the new one can only get the countdown
        // from state that outlives it.
        applying.pause().stop().destroy();
        ApplyWiFiSettingActivity again = Robolectric.buildActivity(ApplyWiFiSettingActivity.class,
                new Intent(app, ApplyWiFiSettingActivity.class).putExtra("notification", "ApplySetting")).setup().get();
        // 12 ticks of the 20 s countdown
        assertEquals(60, ((ProgressBar) again.findViewById(R.id.pb_reboot)).getProgress());
    }

    @Test
    public void skipKeepsTheDefaults() throws Exception {
        loggedIn();
        toWifiPage();
        // Skip applies no new Wi-Fi but still goes on to the next screen.
        click(R.id.btn_skip);
        waitFor("the next screen", () -> nextScreen(activity) != null);
        assertEquals(AddMeshNodeActivity.class.getName(), nextScreen(activity));
        // The defaults stored in nodeFound become the new SSID pair.
        assertEquals("HomeMesh,mesh-key-2468", SharedPreferencesData.getLocalKeyData(app, "New_SSID_Password_Key"));
        assertEquals("setNewSSID", SharedPreferencesData.getLocalKeyData(app, "status"));
        // The cloud also receives the defaults as current SSID and key.
        assertEquals("HomeMesh", cloudAttr().getString("current_ssid"));
        assertEquals("mesh-key-2468", cloudAttr().getString("current_wifi_key"));
    }
}
