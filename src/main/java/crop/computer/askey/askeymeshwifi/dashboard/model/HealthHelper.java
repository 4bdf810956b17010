/*
 * Treats a connection as healthy only when its signal is strictly above SIGNAL_GOOD (-60 dBm), so
 * exactly -60 counts as unhealthy.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

public class HealthHelper {

    public static boolean isDeviceConnectionHealth(Device device) {
        return device.getRssi() > WifiSignalHelper.SIGNAL_GOOD;
    }

    public static boolean isDeviceConnectionHealth(Issue issue) {
        return issue.getSignal() > WifiSignalHelper.SIGNAL_GOOD;
    }

}
