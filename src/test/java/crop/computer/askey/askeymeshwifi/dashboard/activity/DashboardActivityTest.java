/*
 * Exercises the dashboard against the nodes and cloud run by the StandIns rule. Polling two stored
 * nodes must fill the bulletin text, the cards and the cloud upload. With no node answering and
 * the phone on another Wi-Fi, the dashboard must show the error panel and disable adding a node.
 * An open mesh Wi-Fi must be uploaded with an empty key. The drawer items and the log-out button
 * must start the right screens. Each test first writes nodes with Installed.store, then gets a
 * dashboard from installed.dashboard() or polledDashboard().
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 and J16: the dashboard finds, polls, sums up and uploads the stored nodes; its drawer and FAB. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public Installed installed = new Installed();
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void pollsStoredNodesIntoBulletinCardsAndCloud() throws Exception {
        // the mesh's parental-control rules, kept on the RG-connected node: TV (Living Room) and Printer (Study) blocked
        String always = ";0" + new String(new char[7]).replace("\0", ";1;0;24");
        AdvancedCgiCmd.execute("127.0.0.2", AdvancedCgiCmd.setParentControlCmd(
                "&macfilterRule0=3C:22:FB:10:00:03" + always + "&macfilterRule1=3C:22:FB:20:00:02" + always, 2), 5000);
        Installed.store(0, 1);
        DashboardActivity dashboard = installed.polledDashboard();
        // The upload runs after the poll on its own schedule, so the test waits for deviceInfos to
        // appear before reading the account.
        StandIns.waitFor("the devices are uploaded", () -> standIns.cloud.account(Installed.EMAIL).attr.contains("deviceInfos"));
        TextView bulletin = dashboard.findViewById(R.id.txt_bulletin_board);

        assertEquals("Connected to Living Room. 2 mesh nodes installed. Guest Wi-Fi is on.", bulletin.getText().toString());
        assertEquals("Guest Wi-Fi ON, Parental Controls 2, Connected Devices 7, Mesh Network", Installed.cards(dashboard));
        String uploaded = standIns.cloud.account(Installed.EMAIL).attr;
        // Splitting on "deviceMac" gives one more piece than the number of times it occurs. Seven
        // devices give eight pieces, and 8 - 1 is 7.
        assertEquals(7, uploaded.split("deviceMac").length - 1);
        assertTrue(uploaded, uploaded.contains("\"status\":\"finish\"") && uploaded.contains("\"room\":\"Study\""));
    }

    @Test
    public void noNodeAnsweringShowsErrorPanel() throws Exception {
        Installed.store(0, 1);
        // The nodes are stopped and the phone joins another network, so no stored node can be
        // reached.
        standIns.nodes.stop();
        StandIns.joinWifi("CoffeeShop", "02:00:5e:00:00:01");
        DashboardActivity dashboard = installed.dashboard();
        View error = dashboard.findViewById(R.id.lLay_network_error);
        StandIns.waitFor("the error panel shows", () -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, dashboard.findViewById(R.id.lLay_network_ok).getVisibility());
        // With nothing polled, the cards show no counts and Guest Wi-Fi shows OFF.
        assertEquals("Guest Wi-Fi OFF, Parental Controls, Connected Devices, Mesh Network", Installed.cards(dashboard));
        assertFalse(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.add_mesh_node).isEnabled());
    }

    @Test
    public void openMeshWifiIsUploaded() throws Exception {
        Installed.store(0, 1);
        // the mesh Wi-Fi as an earlier poll stored it: open, with no key
        StandIns.localData().edit().putString("New_SSID_Password_Key", "HomeMesh,").commit();
        installed.polledDashboard();
        StandIns.waitFor("the devices are uploaded", () -> standIns.cloud.account(Installed.EMAIL).attr.contains("deviceInfos"));

        String uploaded = standIns.cloud.account(Installed.EMAIL).attr;
        // The empty key must be uploaded as an empty string right after the SSID.
        assertTrue(uploaded, uploaded.contains("\"current_ssid\":\"HomeMesh\",\"current_wifi_key\":\"\""));
    }

    @Test
    public void drawerAndFabOpenAddNodeAccountSettingsAndLogOut() throws Exception {
        Installed.store(0, 1);
        DashboardActivity dashboard = installed.dashboard();
        Menu drawer = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.account_settings, 0);
        // getNextStartedActivity takes intents off in the order they were started, so each
        // assertion uses up one.
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.add_mesh_node, 0);
        Intent addNode = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddMeshNodeActivity.class.getName(), addNode.getComponent().getClassName());
        // Adding a node must pass From_Dashboard and also finish the dashboard.
        assertTrue(addNode.getBooleanExtra("From_Dashboard", false) && dashboard.isFinishing());

        // A fresh dashboard is needed here because the previous one is finishing.
        dashboard = installed.dashboard();
        dashboard.findViewById(R.id.fab_logout).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Log-out must clear every local key except first_launch=false.
        assertEquals("{first_launch=false}", StandIns.localData().getAll().toString());
    }
}
