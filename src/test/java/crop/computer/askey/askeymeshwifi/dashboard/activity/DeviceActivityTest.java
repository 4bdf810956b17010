/*
 * Opens the detail screen for the TV after a dashboard has polled three stored nodes and checks
 * the fields it shows. It then renames the device and picks a type, and checks that both are
 * stored per MAC in device_shared_preference. Parental controls are reached in two ways: the
 * detail screen's button, and the button on the device's row in ConnectedDevicesActivity. Each
 * time, parentalControlsOpenedBy builds the opened screen to confirm it shows the new name.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static crop.computer.askey.askeymeshwifi.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: one device's details, its rename and type, and the ways to its parental controls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    /**
     * The stored name and type keys are this MAC followed by a suffix, so the test must use the
     * exact text the app stores.
     */
    private static final String TV = "3C:22:FB:10:00:03";

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final Installed installed = new Installed();

    /** The parental controls screen that screen opened, started, with the device name it shows. */
    private static String parentalControlsOpenedBy(Activity screen) {
        // This takes the most recent started intent, so it must be called once after each click
        // that opens the screen.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParentalControlsSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the opened intent itself, so whatever extras the caller put in
        // reach it unchanged.
        return text(Robolectric.buildActivity(ParentalControlsSettingActivity.class, opened).setup().get(), R.id.tv_deviceName);
    }

    @Test
    public void showsRenamesTypesAndOpensParentalControls() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("extra-device-mac", TV);
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, open).setup().get();
        assertEquals("TV", text(screen, R.id.txt_device_detail_name));
        assertEquals("127.0.1.13", text(screen, R.id.txt_device_detail_ip));
        assertEquals("Living Room", text(screen, R.id.txt_device_detail_mesh_name));
        assertEquals("390 Mbps", text(screen, R.id.txt_device_detail_link_speed));

        // The name is clicked before it is typed in, and the rename ends with IME_ACTION_DONE, as
        // a keyboard's Done key would send it.
        screen.findViewById(R.id.txt_device_detail_name).performClick();
        EditText name = screen.findViewById(R.id.txt_device_detail_name);
        name.setText("Family TV");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.lLay_deviceType).performClick();
        NumberPicker types = screen.findViewById(R.id.numberPicker1);
        types.setValue(4);
        // NumberPicker.setValue does not notify its listener, so the change from 0 to 4 is passed
        // to the listener by hand.
        shadowOf(types).getOnValueChangeListener().onValueChange(types, 0, 4);
        // The tap on the grey area closes the picker; the type is checked only after this.
        screen.findViewById(R.id.lv_grayPart).performClick();
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("device_shared_preference", Context.MODE_PRIVATE);
        assertEquals("Family TV", stored.getString(TV + "device_name_key", null));
        assertEquals(4, stored.getInt(TV + "device_type_key", -1));
        // The stored index 4 must show as Console in the type label.
        assertEquals("Console", text(screen, R.id.txt_device_detail_type));

        screen.findViewById(R.id.btn_parental_control).performClick();
        assertEquals("Family TV", parentalControlsOpenedBy(screen));

        // the parental button a swipe reveals on the device's row
        ConnectedDevicesActivity list = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_device_list);
        // The row is found by its new name rather than by a fixed index. If the rename were not
        // stored, indexOf would return -1 and the next line would fail on a null child.
        int row = Installed.rows(rows, R.id.txt_device_name).indexOf("Family TV");
        // The button is clicked without a swipe, since it already exists inside the row's view.
        rows.getChildAt(row).findViewById(R.id.btn_parental_controls).performClick();
        assertEquals("Family TV", parentalControlsOpenedBy(list));
    }
}
