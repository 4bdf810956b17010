/*
 * Speed test between the phone and a device that hands the run to Iperf and maps its callbacks
 * onto SpeedTestCallback, each tagged DEVICE_SPEED_TEST. Tagged lines from update are parsed into
 * SpeedInfo and sent as download or upload updates. finish, abort and error map to onFinish,
 * onStop and onError.
 */
package crop.computer.askey.meshspeedtest;

import android.content.Context;

import crop.computer.askey.iperf.Iperf;

import java.util.Locale;

public class DeviceSpeedTest extends SpeedTest implements Iperf.IperfCallback {

    public static final String DEVICE_SPEED_TEST = "device_speed_test";
    private Iperf iperf;

    public DeviceSpeedTest(Context context, String ip, SpeedTestCallback speedTestCallback) {
        super(context, ip, speedTestCallback);
    }

    @Override
    public void start() {
        // A new Iperf is built on each start. stop and isTesting use this field, so start must
        // have run first.
        iperf = new Iperf(context);
        String iperfCommand = getIperfCommand();
        iperf.execute(serverIp, this);
    }

    private String getIperfCommand() {
        return String.format(Locale.US, "iperf -c %s -i 1", serverIp);
    }

    @Override
    public boolean isTesting() {
        return iperf.isExecuting();
    }

    @Override
    public void stop() {
        iperf.cancel();
    }

    @Override
    public void update(String raw) {
        if (speedTestCallback != null) {
            // Type 0 comes from a "[DL]:" tag; anything else is treated as upload.
            SpeedInfo speedInfo = SpeedInfo.parseDeviceSpeed(raw);
            if (speedInfo.type == 0) {
                speedTestCallback.onDlUpdate(DEVICE_SPEED_TEST, speedInfo);
            } else {
                speedTestCallback.onUlUpdate(DEVICE_SPEED_TEST, speedInfo);
            }
        }
    }

    @Override
    public void finish(String result) {
        if (speedTestCallback != null) {
            speedTestCallback.onFinish(DEVICE_SPEED_TEST, result);
        }
    }

    @Override
    public void abort() {
        if (speedTestCallback != null) {
            speedTestCallback.onStop(DEVICE_SPEED_TEST);
        }
    }

    @Override
    public void error(String errorMsg) {
        if (speedTestCallback != null) {
            speedTestCallback.onError(DEVICE_SPEED_TEST, errorMsg);
        }
    }
}
