/*
 * Buckets an RSSI in dBm against descending thresholds into a text label, a level from 0 to 3 and
 * a signal icon, with positive values treated as unknown.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import android.widget.ImageView;

import crop.computer.askey.askeymeshwifi.R;

public class WifiSignalHelper {

    public static final int SIGNAL_EXCELLENT = -30;
    public static final int SIGNAL_GOOD = -60;
    public static final int SIGNAL_ACCEPTABLE = -63;
    public static final int SIGNAL_POOR = -70;

    /**
     * Example: -62 is below -60 but at least -63, so it is acceptable, while -64 is poor.
     */
    public static String signalDescription(int dbm) {
        String description = null;

        if (dbm > 0) {
            description = "unknown";
        } else if (dbm >= SIGNAL_EXCELLENT) {
            description = "excellent";
        } else if (dbm >= SIGNAL_GOOD) {
            description = "good";
        } else if (dbm >= SIGNAL_ACCEPTABLE) {
            description = "acceptable";
        } else {
            description = "poor";
        }

        return description;
    }

    /**
     * Unlike signalDescription, this has no unknown case, so a positive dBm gives level 3;
     * setWifiSignal handles positive values before calling it.
     */
    public static int signalLevel(int dbm) {
        int level = -1;

        if (dbm >= SIGNAL_EXCELLENT) {
            level = 3;
        } else if (dbm >= SIGNAL_GOOD) {
            level = 2;
        } else if (dbm >= SIGNAL_ACCEPTABLE) {
            level = 1;
        } else {
            level = 0;
        }

        return level;
    }

    public static void setWifiSignal(ImageView wifiSignal, int dbm) {
        if (dbm > 0) {
            wifiSignal.setImageResource(R.drawable.ic_wifi_signal_unknown);
        } else {
            // The drawable is set before its level, which runs from 0 for poor to 3 for excellent.
            wifiSignal.setImageResource(R.drawable.level_wifi_signal);
            wifiSignal.setImageLevel(WifiSignalHelper.signalLevel(dbm));
        }
    }

}
