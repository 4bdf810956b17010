/*
 * Runs a two-stage speed test against the first mesh's IP and shows download and upload figures
 * for the internet-to-mesh and mesh-to-device legs. The run button starts an InternetSpeedTest
 * with this activity as its callback. That test's onFinish starts a DeviceSpeedTest, and the
 * device test's onFinish saves the shown figures to shared preferences and resets the screen.
 * Whether a run is active is read from internetSpeedTest being non-null, so one button both starts
 * and stops. The four speed TextViews are both the live display and the source of the saved
 * values, and retrieveStoredSpeedTestResult refills them on open and after a stop.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;
import crop.computer.askey.meshspeedtest.DeviceSpeedTest;
import crop.computer.askey.meshspeedtest.InternetSpeedTest;
import crop.computer.askey.meshspeedtest.SpeedInfo;
import crop.computer.askey.meshspeedtest.SpeedTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpeedTestActivity extends AppCompatActivity implements SpeedTest.SpeedTestCallback {
    private static final String TAG = "LOG_TAG_" + SpeedTestActivity.class.getSimpleName();

    private TextView txtDLInternetSpeed, txtULInternetSpeed, txtDLDeviceSpeed, txtULDeviceSpeed, txtSpeedTestUpdateTime;
    private ProgressBar pbI2MProgress, pbM2DProgress;
    private View i2mConnection, m2dConnection;


    /**
     * Non-null from the click that starts a run until recoverSpeedUIandSpeedTestTask clears it.
     * The run button and onDestroy use this to tell whether a run is going.
     */
    private InternetSpeedTest internetSpeedTest;
    /**
     * Created only when the internet stage reports finished, so it stays null during the first
     * stage.
     */
    private DeviceSpeedTest deviceSpeedTest;

    /**
     * IP of the first entry in DashboardActivity.meshesList; both stages are pointed at it.
     */
    private String speedTestServerIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test_type_two);

        Utility.keepScreenOn(this);

        TextFontHelper fontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        fontHelper.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title), "Medium");

        // With no mesh listed there is no server to test, so setup stops here. No toolbar or
        // run-button listener is attached, and stored results are not loaded.
        if (DashboardActivity.meshesList == null || DashboardActivity.meshesList.size() < 1)
            return;

        speedTestServerIp = DashboardActivity.meshesList.get(0).getIP();

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        txtDLInternetSpeed = (TextView) findViewById(R.id.txt_internet_download_speed);
        txtULInternetSpeed = (TextView) findViewById(R.id.txt_internet_upload_speed);
        txtDLDeviceSpeed = (TextView) findViewById(R.id.txt_device_download_speed);
        txtULDeviceSpeed = (TextView) findViewById(R.id.txt_device_upload_speed);

        txtSpeedTestUpdateTime = (TextView) findViewById(R.id.txt_speed_test_update_time);

        pbI2MProgress = (ProgressBar) findViewById(R.id.pb_internet_speed_test);
        pbM2DProgress = (ProgressBar) findViewById(R.id.pb_device_speed_test);

        i2mConnection = findViewById(R.id.internet_to_mesh_connection);
        m2dConnection = findViewById(R.id.mesh_to_device_connection);

        findViewById(R.id.btn_run_speed_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null internet test means idle, so this click starts a run; otherwise it stops
                // the current one. Only the internet stage starts here; the device stage follows
                // from onFinish.
                if (internetSpeedTest == null) {
                    internetSpeedTest = new InternetSpeedTest(SpeedTestActivity.this, speedTestServerIp, SpeedTestActivity.this);
                    internetSpeedTest.start();
                    // While running, values are recoloured to #c9caca and the internet-to-mesh
                    // connector to #e2231a. recoverSpeedUIandSpeedTestTask sets them back to
                    // #727171.
                    txtDLInternetSpeed.setTextColor(Color.parseColor("#c9caca"));
                    txtULInternetSpeed.setTextColor(Color.parseColor("#c9caca"));
                    txtDLDeviceSpeed.setTextColor(Color.parseColor("#c9caca"));
                    txtULDeviceSpeed.setTextColor(Color.parseColor("#c9caca"));
                    txtSpeedTestUpdateTime.setText(R.string.activity_speed_test_running);
                    txtSpeedTestUpdateTime.setTextColor(Color.parseColor("#e2231a"));
                    i2mConnection.setBackgroundColor(Color.parseColor("#e2231a"));
                    ((Button) findViewById(R.id.btn_run_speed_test)).setText(R.string.activity_speed_test_btn_stop_speed_test);
                    ((Button) findViewById(R.id.btn_run_speed_test)).setTextColor(Color.parseColor("#e2231a"));
                    findViewById(R.id.btn_run_speed_test).setBackgroundResource(R.drawable.selector_btn_states_hollow);
                } else {
                    stopSpeedTest();
                }
            }
        });

        // Shows the last saved figures, or 0.0 for any never saved, until a run replaces them.
        retrieveStoredSpeedTestResult();
    }

    /**
     * Stops whichever stages exist, then resets the screen and nulls both tests. It then reloads
     * the saved figures, so partial values from the stopped run are discarded and nothing is saved
     * for it.
     */
    private void stopSpeedTest() {

        if (internetSpeedTest != null)
            internetSpeedTest.stop();

        if (deviceSpeedTest != null)
            deviceSpeedTest.stop();

        recoverSpeedUIandSpeedTestTask();
        retrieveStoredSpeedTestResult();


    }

    /**
     * Returns the screen to idle: progress bars go to 0 and colours to #727171. It also drops both
     * test references, and clearing internetSpeedTest is what lets the next button click start a
     * new run.
     */
    private void recoverSpeedUIandSpeedTestTask() {
        pbI2MProgress.setProgress(0);
        pbM2DProgress.setProgress(0);
        txtDLInternetSpeed.setTextColor(Color.parseColor("#727171"));
        txtULInternetSpeed.setTextColor(Color.parseColor("#727171"));
        txtDLDeviceSpeed.setTextColor(Color.parseColor("#727171"));
        txtULDeviceSpeed.setTextColor(Color.parseColor("#727171"));
        i2mConnection.setBackgroundColor(Color.parseColor("#727171"));
        m2dConnection.setBackgroundColor(Color.parseColor("#727171"));
        internetSpeedTest = null;
        deviceSpeedTest = null;
        ((Button) findViewById(R.id.btn_run_speed_test)).setText(R.string.activity_speed_test_btn_run_speed_test);
        ((Button) findViewById(R.id.btn_run_speed_test)).setTextColor(getResources().getColor(R.color.colorWhite));
        findViewById(R.id.btn_run_speed_test).setBackgroundResource(R.drawable.selector_btn_states);
    }

    /**
     * Called when the device stage finishes. After the pause it saves what the labels show, then
     * posts the reset through runOnUiThread. If the sleep is interrupted, the stack trace is
     * printed and neither the save nor the reset happens, so the test references stay set.
     */
    private void finishTesting() {
        try {
            // sleep 1 second before storing the result.
            Thread.sleep(1000);
            storeSpeedTestResult();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recoverSpeedUIandSpeedTestTask();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Persists the label texts as shown rather than raw numbers, so stored speeds carry the
     * getSpeedFormat formatting. Each key is written through its own edit and apply. The time
     * label is set to the same timestamp that is saved.
     */
    private void storeSpeedTestResult() {
        SharedPreferences speedTestSp = getApplicationContext().getSharedPreferences(Constant.SPEED_TEST_RECORD, MODE_PRIVATE);
        String downloadInternetSpeed = txtDLInternetSpeed.getText().toString();
        String uploadInternetSpeed = txtULInternetSpeed.getText().toString();
        String downloadDeviceSpeed = txtDLDeviceSpeed.getText().toString();
        String uploadDeviceSpeed = txtULDeviceSpeed.getText().toString();
        String lastSpeedTestTime = getCurrentTime();
        txtSpeedTestUpdateTime.setText(String.format(Locale.US, "Last speed test: %s", lastSpeedTestTime));
        txtSpeedTestUpdateTime.setTextColor(Color.parseColor("#c9caca"));

        speedTestSp.edit().putString(Constant.I2M_DOWNLOAD_SPEED, downloadInternetSpeed).apply();
        speedTestSp.edit().putString(Constant.I2M_UPLOAD_SPEED, uploadInternetSpeed).apply();
        speedTestSp.edit().putString(Constant.M2D_DOWNLOAD_SPEED, downloadDeviceSpeed).apply();
        speedTestSp.edit().putString(Constant.M2D_UPLOAD_SPEED, uploadDeviceSpeed).apply();
        speedTestSp.edit().putString(Constant.SPEED_TEST_TIME, lastSpeedTestTime).apply();

    }

    /**
     * Minute precision and 24-hour clock, formatted with the US locale so the digits stay ASCII
     * whatever the device language.
     */
    private String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Fills the labels from the SPEED_TEST_RECORD preferences, written by storeSpeedTestResult
     * under the same keys.
     */
    private void retrieveStoredSpeedTestResult() {
        SharedPreferences speedTestSp = getApplicationContext().getSharedPreferences(Constant.SPEED_TEST_RECORD, MODE_PRIVATE);
        String downloadInternetSpeed = speedTestSp.getString(Constant.I2M_DOWNLOAD_SPEED, "0.0"); //second parameter is default value
        String uploadInternetSpeed = speedTestSp.getString(Constant.I2M_UPLOAD_SPEED, "0.0");
        String downloadDeviceSpeed = speedTestSp.getString(Constant.M2D_DOWNLOAD_SPEED, "0.0");
        String uploadDeviceSpeed = speedTestSp.getString(Constant.M2D_UPLOAD_SPEED, "0.0");

        String lastSpeedTestTime = speedTestSp.getString(Constant.SPEED_TEST_TIME, "");

        txtDLInternetSpeed.setText(downloadInternetSpeed);
        txtULInternetSpeed.setText(uploadInternetSpeed);
        txtDLDeviceSpeed.setText(downloadDeviceSpeed);
        txtULDeviceSpeed.setText(uploadDeviceSpeed);

        txtSpeedTestUpdateTime.setText(String.format(Locale.US, "Last speed test: %s", lastSpeedTestTime));
        txtSpeedTestUpdateTime.setTextColor(Color.parseColor("#c9caca"));
    }

    @Override
    public void onFinish(String testName, String result) {
        // Any name other than DEVICE_SPEED_TEST is treated as the internet test. When that test
        // finishes, the device test is started.
        if (testName.equals(DeviceSpeedTest.DEVICE_SPEED_TEST)) {

            // Final stage: finishTesting pauses, saves, then resets.
            finishTesting();

        } else {
            // Starts the second stage against the same server. It reports back through these same
            // callbacks under DeviceSpeedTest.DEVICE_SPEED_TEST.
            deviceSpeedTest = new DeviceSpeedTest(this, speedTestServerIp, this);
            deviceSpeedTest.start();
            m2dConnection.setBackgroundColor(Color.parseColor("#e2231a"));
        }

    }

    @Override
    public void onDlUpdate(String testName, SpeedInfo speedInfo) {

        // Device readings of zero or below leave the label at its previous text, though the
        // progress bar still moves; internet readings always overwrite the label. Each stage has
        // one progress bar, shared by its download and upload.
        if (testName.equals(DeviceSpeedTest.DEVICE_SPEED_TEST)) {
            LOG.d(TAG, "[Device][DL] update = " + speedInfo.toString());
            pbM2DProgress.setProgress(speedInfo.progress);
            if (speedInfo.speed > 0) {
                txtDLDeviceSpeed.setText(getSpeedFormat(speedInfo));
            }
        } else {
            pbI2MProgress.setProgress(speedInfo.progress);
            txtDLInternetSpeed.setText(getSpeedFormat(speedInfo));

        }
    }

    @Override
    public void onUlUpdate(String testName, SpeedInfo speedInfo) {
        // Same rules as onDlUpdate, applied to the upload labels.
        if (testName.equals(DeviceSpeedTest.DEVICE_SPEED_TEST)) {
            LOG.d(TAG, "[Device][UL] update = " + speedInfo.toString());
            pbM2DProgress.setProgress(speedInfo.progress);
            if (speedInfo.speed > 0) {
                txtULDeviceSpeed.setText(getSpeedFormat(speedInfo));
            }
        } else {
            pbI2MProgress.setProgress(speedInfo.progress);
            txtULInternetSpeed.setText(getSpeedFormat(speedInfo));

        }
    }

    /**
     * Two decimals with a US decimal point: 12.347 becomes 12.35 and 3.1 becomes 3.10.
     */
    private String getSpeedFormat(SpeedInfo speedInfo) {
        return String.format(Locale.US, "%4.2f", speedInfo.speed);
    }

    @Override
    public void onError(String testName, String errorMessage) {
        // Errors are only logged; nothing here stops the run or resets the screen.
        if (testName.equals(DeviceSpeedTest.DEVICE_SPEED_TEST)) {
            LOG.d(TAG, "[Device][UL] error = " + errorMessage);
        } else {
            LOG.d(TAG, "[Internet][UL] error = " + errorMessage);
        }
    }

    @Override
    public void onStop(String testName) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A run still going is stopped, so it no longer calls back into this screen.
        if (internetSpeedTest != null)
            stopSpeedTest();
    }
}
