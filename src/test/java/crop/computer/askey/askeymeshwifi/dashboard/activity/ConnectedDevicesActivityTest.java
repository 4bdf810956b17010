/*
 * Checks the connected-devices list after a dashboard has polled three stored nodes. The A to Z
 * button sorts devices by name, the parental-control and guest buttons filter them, and the mesh
 * button groups them under their node's heading. A tap on a row opens DeviceActivity for that
 * device's MAC. The shown helper clicks a button and reads every row's title or device name, so
 * node headings and devices come back in one flat list.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** J18: the connected devices of every node, sorted, filtered and grouped. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDevicesActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final Installed installed = new Installed();

    /**
     * There is no wait between the click and the read, so each button must rebuild the list
     * synchronously for the returned rows to reflect it.
     */
    private static List<String> shown(ConnectedDevicesActivity screen, int button) {
        screen.findViewById(button).performClick();
        return Installed.rows(screen.findViewById(R.id.rc_device_list), R.id.txt_title, R.id.txt_device_name);
    }

    /**
     * The order inside a filter or a node group is not fixed, so those results are compared as
     * sets; any duplicate names would collapse.
     */
    private static HashSet<String> set(List<String> names) {
        return new HashSet<>(names);
    }

    @Test
    public void listsSortsFiltersGroupsAndOpensADevice() throws Exception {
        // the TV is blocked until turned off
        Installed.setRules("3C:22:FB:10:00:03;0;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24");
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        ConnectedDevicesActivity screen = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();

        // The expected order puts TV before Tablet, as a plain character-code comparison does: 'V'
        // is 86 and 'a' is 97.
        assertEquals(Arrays.asList("Console", "Laptop", "Phone", "Printer", "Speaker", "TV", "Tablet", "Visitor Laptop",
                "Visitor Phone"), shown(screen, R.id.ibtn_sort_by_az));
        assertEquals(Arrays.asList("TV"), shown(screen, R.id.ibtn_filter_by_parental_control));
        assertEquals(set(Arrays.asList("Visitor Phone", "Visitor Laptop")), set(shown(screen, R.id.ibtn_filter_by_guest_wifi)));
        // With grouping, the twelve rows run heading, four devices, heading, three devices,
        // heading, two devices, so the headings sit at indexes 0, 5 and 9.
        List<String> byNode = shown(screen, R.id.ibtn_sort_by_mesh);
        assertEquals(Arrays.asList("Living Room", "Study", "Bedroom"), Arrays.asList(byNode.get(0), byNode.get(5), byNode.get(9)));
        assertEquals(set(Arrays.asList("Laptop", "Phone", "TV", "Visitor Phone")), set(byNode.subList(1, 5)));
        assertEquals(set(Arrays.asList("Tablet", "Printer", "Visitor Laptop")), set(byNode.subList(6, 9)));
        assertEquals(set(Arrays.asList("Console", "Speaker")), set(byNode.subList(10, 12)));

        // a tap on the Laptop row
        shown(screen, R.id.ibtn_sort_by_az);
        View row = ((RecyclerView) screen.findViewById(R.id.rc_device_list)).getChildAt(1);
        // The tap is sent as raw down and up events at the same point, 50 ms apart, so it passes
        // through the row's own touch handling rather than performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        // The extra must carry the Laptop's MAC, which is what DeviceActivity is opened with.
        assertEquals("3C:22:FB:10:00:01", opened.getStringExtra("extra-device-mac"));
    }
}
