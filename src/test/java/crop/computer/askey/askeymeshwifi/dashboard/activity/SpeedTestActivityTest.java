package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.iperf.Iperf;
import crop.computer.askey.meshspeedtest.InternetSpeedTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** J24: the speed test screen runs the node's internet test, then iperf against the node. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Rule
    public StandIns standIns = new StandIns(0);

    private SpeedTestActivity activity;

    @Before
    public void setUp() {
        // what the dashboard's polling leaves for the screen: node 0 first in meshesList
        Mesh node = new Mesh();
        node.setmIp("127.0.0.2");
        DashboardActivity.meshesList = new ArrayList<>();
        DashboardActivity.meshesList.add(node);
    }

    @After
    public void tearDown() {
        // meshesList is static, so it would otherwise outlive this test class in the same JVM.
        DashboardActivity.meshesList = null;
    }

    private void open() {
        activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    }

    private SharedPreferences record() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spped_test_record", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return StandIns.text(activity, id);
    }

    private int progress(int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    private void runButton() {
        activity.findViewById(R.id.btn_run_speed_test).performClick();
    }

    private boolean runEnded() {
        // While a run is active the button shows a different label; seeing the run label again
        // means the run is over.
        return text(R.id.btn_run_speed_test).equals(activity.getString(R.string.activity_speed_test_btn_run_speed_test));
    }

    @Test
    public void runMeasuresStoresAndShowsLastTest() throws Exception {
        open();
        runButton();
        // Waiting for device progress first means the end-of-run wait cannot be met before the
        // device phase has started.
        StandIns.waitFor("the device test runs", 60, () -> progress(R.id.pb_device_speed_test) > 0);
        StandIns.waitFor("the run ends", 60, this::runEnded);

        int[] ids = {R.id.txt_internet_download_speed, R.id.txt_internet_upload_speed,
                R.id.txt_device_download_speed, R.id.txt_device_upload_speed};
        String[] keys = {"i2m_download_speed", "i2m_upload_speed", "m2d_download_speed", "m2d_upload_speed"};
        // Each shown figure must parse as a float above 100 and must equal, as the exact same
        // string, the value stored under the matching key.
        for (int i = 0; i < ids.length; i++) {
            // loopback moves far more than 100 Mbps, in both the node's transfer and iperf's
            assertTrue(keys[i] + " " + text(ids[i]), Float.parseFloat(text(ids[i])) > 100);
            assertEquals(text(ids[i]), record().getString(keys[i], null));
        }
        String last = "Last speed test: " + record().getString("speed_test_time", null);
        // The stored time must have the shape of four digits, then two, then two, a space, and
        // hours and minutes.
        assertTrue(last, last.matches("Last speed test: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(last, text(R.id.txt_speed_test_update_time));

        String download = text(R.id.txt_device_download_speed);
        // A fresh activity reads the stored figures back and shows the same download speed and
        // last-test line.
        open();
        assertEquals(download, text(R.id.txt_device_download_speed));
        assertEquals(last, text(R.id.txt_speed_test_update_time));
    }

    @Test
    public void refusedIperfEndsRunKeepingStoredDeviceFigures() throws Exception {
        // Earlier device figures are seeded. The node refuses writes only after the internet phase
        // has begun, so iperf fails while the internet result is still stored.
        record().edit().putString("m2d_download_speed", "12.34").putString("m2d_upload_speed", "5.67").commit();
        open();
        runButton();
        StandIns.waitFor("the internet test runs", 10, () -> progress(R.id.pb_internet_speed_test) > 0);
        standIns.nodes.refuseWrites(0, true);
        StandIns.waitFor("the run ends", 60, this::runEnded);

        assertTrue(Float.parseFloat(record().getString("i2m_download_speed", "0")) > 100);
        assertEquals("12.34", record().getString("m2d_download_speed", null));
        // The upload figure shown is the seeded one, so a failed device phase leaves both the
        // store and the screen unchanged.
        assertEquals("5.67", text(R.id.txt_device_upload_speed));
    }

    @Test
    public void aRefusedInternetTestShowsNoZeroSpeed() throws Exception {
        record().edit().putString("i2m_download_speed", "93.51").commit();
        // Here the refusal is set before the run, so the internet test itself fails. The two
        // waitForEnd calls hold until both background tests have finished.
        standIns.nodes.refuseWrites(0, true);
        open();
        runButton();
        StandIns.waitForEnd(InternetSpeedTest.class);
        StandIns.waitForEnd(Iperf.class);
        // the failed run starts no device test and stores no run; Stop ends it
        assertNull(record().getString("speed_test_time", null));
        assertEquals("93.51", text(R.id.txt_internet_download_speed));
        // After the failure the button still offers Stop. Pressing it ends the run at once, and
        // the stored internet speed stays on screen.
        runButton();
        assertTrue(runEnded());
        assertEquals("93.51", text(R.id.txt_internet_download_speed));
    }

    @Test
    public void stopAbortsDeviceTestAtOnce() throws Exception {
        open();
        runButton();
        StandIns.waitFor("the device test runs", 60, () -> progress(R.id.pb_device_speed_test) > 0);
        // The second press is Stop. The run ends immediately and the device download shows "0.0".
        runButton();
        assertTrue(runEnded());
        assertEquals("0.0", text(R.id.txt_device_download_speed));

        // a new run starts only when the stopped iperf run has ended
        runButton();
        StandIns.waitFor("the internet test runs", 10, () -> progress(R.id.pb_internet_speed_test) > 0);
        runButton();
        assertNull(record().getString("speed_test_time", null));
    }

    @Test
    public void leavingTheScreenStopsTheRun() throws Exception {
        ActivityController<SpeedTestActivity> screen = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        activity = screen.get();
        runButton();
        StandIns.waitFor("the internet test runs", 10, () -> progress(R.id.pb_internet_speed_test) > 0);
        // Takes the activity through its full teardown, then idles so that any updates already
        // posted have run.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int progress = progress(R.id.pb_internet_speed_test);
        // If the run still posted progress after destroy, idling again after a second would change
        // the bar.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, progress(R.id.pb_internet_speed_test));
    }
}
