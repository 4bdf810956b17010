/*
 * Opens one node's screen the way a tap on it in the mesh map would, with its MAC in device_index,
 * after a dashboard has polled two stored nodes. The Devices tab must list that node's clients and
 * open DeviceActivity for the one tapped. The Setting tab must show the node's name, device count,
 * serial number and 5 GHz MAC. A new name typed there must be stored under that MAC once the
 * screen pauses, and uploaded as the node's room. The second test sets
 * DashboardActivity.meshesList to null first and expects a toast when the screen opens.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J22: a node's Devices tab lists its clients and opens them; its Setting tab renames it, stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MeshActivityTest {
    @Rule
    public Installed installed = new Installed();
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void devicesTabOpensDeviceAndSettingTabRenamesNode() throws Exception {
        Installed.store(0, 1);
        DashboardActivity dashboard = installed.polledDashboard();
        // as a tap on Living Room in the mesh map opens it
        ActivityController<MeshActivity> controller = Robolectric.buildActivity(MeshActivity.class,
                new Intent(dashboard, MeshActivity.class).putExtra("device_index", "02:1A:2B:00:01:00")).setup();
        MeshActivity node = controller.get();
        // The main looper is idled so that work the screen posts after setup fills both tabs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Living Room Node", StandIns.text(node, R.id.toolbar_title));
        RecyclerView devices = node.findViewById(R.id.rc_mesh_devices_device_list);
        StringBuilder names = new StringBuilder();
        // Each position is bound into a new holder, so every row the adapter holds is read, not
        // only the children already laid out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = devices.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(devices, 0);
            rows.bindViewHolder(row, i);
            names.append(((TextView) row.itemView.findViewById(R.id.txt_device_name)).getText()).append(", ");
        }
        assertEquals("Phone, Laptop, TV, Visitor Phone, ", names.toString());
        // Child 1 is the Laptop, whose MAC the opened intent must carry.
        devices.getChildAt(1).performClick();
        Intent device = shadowOf(node).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName() + " 3C:22:FB:10:00:01",
                device.getComponent().getClassName() + " " + device.getStringExtra("extra-device-mac"));

        // Robolectric's TabHost keeps the tab indicators unclickable: the tab is chosen as a click on it would
        ((TabHost) node.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = node.findViewById(R.id.edt_mesh_setting_name);
        // The Setting tab shows the bare room name, without the " Node" the toolbar adds, and the
        // 5 GHz MAC differs from the device_index MAC.
        assertEquals("Living Room 3 devices MN20A0001 02:1A:2B:00:01:02", name.getText() + " "
                + StandIns.text(node, R.id.txt_mesh_setting_devices_info) + " "
                + StandIns.text(node, R.id.txt_mesh_setting_serial_number) + " " + StandIns.text(node, R.id.txt_mesh_setting_mac_5g));
        name.setText("Lounge");
        // The rename has no save button; pausing the screen is what stores and sends it.
        controller.pause();

        // The new name is stored under the 5 GHz MAC shown on the tab, not under the MAC passed in
        // device_index.
        assertEquals("Lounge", StandIns.localData().getString("02:1A:2B:00:01:02", null));
        // The upload finishes after the pause, so the test waits for the new room to appear in the
        // account.
        StandIns.waitFor("the new room is uploaded", () -> standIns.cloud.account(Installed.EMAIL).attr.contains("\"room\":\"Lounge\""));
        // sent by the Setting tab itself: the dashboard's rounds, every 20 s, also send the device list
        String uploaded = standIns.cloud.account(Installed.EMAIL).attr;
        assertFalse(uploaded, uploaded.contains("deviceInfos"));
    }

    @Test
    public void opensWithoutTheSharedListAsAfterARestart() {
        // Setting the list to null makes the screen start with no node list, as it would after a
        // restart.
        DashboardActivity.meshesList = null;
        Robolectric.buildActivity(MeshActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeshActivity.class)
                .putExtra("device_index", "02:1A:2B:00:01:00")).setup().pause();
        assertEquals("mesh is null", ShadowToast.getTextOfLatestToast());
    }
}
