/*
 * Static helpers over Android's WifiManager that find, add, update and remove saved Wi-Fi
 * configurations by SSID, read the current SSID and BSSID, and switch to a given network. SSIDs
 * are compared after every double quote is stripped, while new configurations get quotes added
 * around SSID and key. Network ids use -1 for not found or failed, and a null argument mostly
 * yields -1, false or an empty string.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import crop.computer.askey.askeymeshwifi.utility.LOG;

public class WifiAdminHelper {

    public final static String TAG = "WifiAdminHelper";

    /**
     * Linear scan that returns the networkId of the first saved entry whose unquoted SSID equals
     * ssid exactly, case included; for example, a stored "Home" in quotes matches Home. Otherwise
     * it returns -1.
     */
    public static int networkIdOf(String ssid, WifiManager wifiManager) {
        int netId = -1;
        if (ssid != null && wifiManager != null) {

            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            // The platform gives null while Wi-Fi is off.
            if (configurations == null) return netId;
            for (WifiConfiguration conf : configurations) {
                String currentSSID = conf.SSID;
                if (currentSSID.contains("\"")) { // remove double quotes
                    currentSSID = currentSSID.replace("\"", "");
                }

                if (currentSSID.equals(ssid)) {
                    return conf.networkId;
                }
            }
        }
        return netId;
    }

    public static int addNetwork(String ssid, String password, WifiManager wifiManager) {
        int netId = -1;
        if (ssid != null && password != null && wifiManager != null) {

            // Builds a WPA or WPA2 personal entry: quoted SSID and passphrase, WPA_PSK key
            // management, and both TKIP and CCMP allowed for group and pairwise ciphers.
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";
            conf.preSharedKey = "\"" + password + "\"";

            // Marked hidden so the platform probes for the SSID even when it is not broadcast.
            conf.hiddenSSID = true;
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            // The platform returns the new network id, or -1 when it rejects the configuration.
            netId = wifiManager.addNetwork(conf);

            LOG.i(TAG, "add new netId : " + netId);
        }

        return netId;
    }

    /**
     * Builds the same configuration as addNetwork for the saved network of that SSID and returns
     * the platform result, -1 on failure.
     */
    public static int updateNetwork(String ssid, String password, WifiManager wifiManager) {
        int netId = -1;
        if (ssid != null && password != null && wifiManager != null) {

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";
            conf.preSharedKey = "\"" + password + "\"";
            // Points the update at the saved entry with this SSID; the value stays -1 when none
            // matches.
            conf.networkId = networkIdOf(ssid, wifiManager);

            conf.hiddenSSID = true;
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            netId = wifiManager.updateNetwork(conf);
        }

        return netId;
    }

    /**
     * True only when an entry with this SSID was found and the platform confirmed its removal; an
     * unknown SSID gives false.
     */
    public static boolean removeNetworkIfExist(String ssid, WifiManager wifiManager) {
        boolean success = false;
        if (ssid != null && wifiManager != null) {

            // find existing network id
            int existingNetId = networkIdOf(ssid, wifiManager);
            LOG.w(TAG, "existingNetId = " + existingNetId);

            // remove old network id
            if (existingNetId != -1) {
                boolean isSuccess = wifiManager.removeNetwork(existingNetId);
                if (isSuccess) {
                    success = true;
                }
            }
        }
        return success;
    }

    public static int getExistingSSIDNetId(String ssid, WifiManager wifiManager) {
        int existingNetId = -1;
        if (ssid != null && wifiManager != null) {
            existingNetId = WifiAdminHelper.networkIdOf(ssid, wifiManager);
        }
        return existingNetId;
    }

    public static String getCurrentSSID(WifiManager wifiManager) {
        String ssid = "";
        if (wifiManager != null) {
            ssid = wifiManager.getConnectionInfo().getSSID();
            ssid = removeQuatationMarkIfExist(ssid);
        }
        return ssid;
    }

    public static String getCurrentBSSID(WifiManager wifiManager) {
        String bssid = "";
        if (wifiManager != null) {
            bssid = wifiManager.getConnectionInfo().getBSSID();
            bssid = removeQuatationMarkIfExist(bssid);
            // Example: aa:bb:cc:dd:ee:ff becomes AA:BB:CC:DD:EE:FF.
            bssid = bssid.toUpperCase();
        }
        return bssid;
    }

    /**
     * Removes every double quote and turns null or empty input into an empty string, so the result
     * can be used without null checks.
     */
    private static String removeQuatationMarkIfExist(String ssid) {
        if (ssid != null && ssid.length() != 0) {
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
        } else {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Drops the current association, enables newNetId with the other saved networks disabled, then
     * asks to reconnect; nothing happens for -1.
     */
    public static void reconnectNetwork(int newNetId, WifiManager wifiManager) {
        if (wifiManager != null && newNetId != -1) {

            LOG.i(TAG, "reconnectNetwork: " + newNetId);
            wifiManager.disconnect();
            wifiManager.enableNetwork(newNetId, true);
            wifiManager.reconnect();
        }
    }

    public static boolean checkCurrentWifi(WifiManager wifiManager, String ssid) {
        String wifi = wifiManager.getConnectionInfo().getSSID();
        if (wifi.contains("\""))
            wifi = wifi.replace("\"", "");
        return wifi.equals(ssid);
    }
}
