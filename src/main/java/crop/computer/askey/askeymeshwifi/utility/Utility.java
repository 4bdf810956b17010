/*
 * Static helpers for the dashboard: dp-to-pixel scaling, conversion between dial angles and clock
 * text or hours, window flags, per-MAC names kept in SharedPreferences, signal strength labels,
 * and finding which mesh node the phone's Wi-Fi is joined to. The dial helpers share a scale of 15
 * degrees per hour with hour 0 at -90 degrees, so covertAngle and convertHour invert each other.
 * The node lookup normalizes the current BSSID to upper-case colon form and matches it against the
 * shared DashboardActivity.meshesList.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.exception.ConnectedMeshNotFoundException;
import crop.computer.askey.askeymeshwifi.dashboard.exception.InvalidIpv4MacFormatException;
import crop.computer.askey.askeymeshwifi.dashboard.exception.NoMeshNodeFoundInLanException;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiAdminHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;

public class Utility {

    public static final float EPSILON = 0.05f;
    /**
     * Four minutes per degree, so a full 360-degree turn spans 1440 minutes, or 24 hours.
     */
    public static final float MINS_PER_ANGLE = 60f / 15;

    /**
     * Integer math over the 160-dpi baseline: 10 dp at 480 dpi gives 30 px. Without metrics, or
     * with a non-positive dpi, the dp value is returned unchanged.
     */
    public static int covertPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics != null ? displayMetrics.densityDpi : -1;
        return dpi > 0 ? dp * dpi / DisplayMetrics.DENSITY_DEFAULT : dp;
    }

    /**
     * In minute mode the angle is shifted by 90 degrees and wrapped into 0..360, so angle 0
     * becomes 90, which is 360 minutes, or "06:00". Hour mode skips the shift and leaves exactly
     * 360 unwrapped, so 360 gives "24 HR " and 90 gives "06 HR ".
     */
    public static String covertTime(float angel, boolean isHr) {

        if (!isHr) {
            angel = angel + 90f;
        }
        if (!isHr || angel != 360f) {
            angel = angel % 360f;
            angel = angel < 0 ? (angel + 360f) : angel;
        }
        float mins = MINS_PER_ANGLE * angel;
        float hrs = mins / 60f;

        String hourStr = covertStr(hrs);
        String minStr = covertStr(mins % 60f);

        if (isHr) {
            return hourStr + " HR ";
        } else {
            return hourStr + ":" + minStr;
        }
    }

    /**
     * Truncates toward zero and pads one-digit values, so 6.9 becomes "06".
     */
    private static String covertStr(float in) {
        int out = (int) in;

        return (out < 10 ? "0" : "") + out;

    }

    /**
     * Shifts by 90 degrees, wraps into 0..360, then divides the truncated degrees by 15: angle 0
     * gives hour 6, -90 gives 0, and 255 gives 23.
     */
    public static int convertHour(float angel) {
        angel = (angel + 90f) % 360f;
        // 0~360
        angel = angel < 0 ? (angel + 360) : angel;
        return (int) angel / (360 / 24);
    }

    @SuppressWarnings("deprecation")
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    public static void keepScreenFull(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    public static boolean changeWifiSetting(String ssid, String key) {
        return false;
    }

    /**
     * Keyed by the MAC plus a fixed suffix in "device_shared_preference". The MAC is used as
     * given, so a lookup needs the same spelling that was used when storing.
     */
    public static String getDeviceName(Application application, String macAddr) {
        SharedPreferences preferences =
                application.getSharedPreferences("device_shared_preference",
                        Context.MODE_PRIVATE);

        return preferences.getString(macAddr + "device_name_key", "Unknown Name");

    }

    public static int getDeviceType(Application application, String macAddr) {
        SharedPreferences preferences =
                application.getSharedPreferences("device_shared_preference",
                        Context.MODE_PRIVATE);

        return preferences.getInt(macAddr + "device_type_key", 0);
    }

    /**
     * Mesh names live in a separate "local_data" file, keyed by the bare MAC that setMeshName
     * writes.
     */
    public static String getMeshName(Application application, String macAddr) {
        SharedPreferences preferences =
                application.getSharedPreferences("local_data",
                        Context.MODE_PRIVATE);

        return preferences.getString(macAddr, "Unknown Name");

    }

    public static void setMeshName(Application application, String macAddr, String meshName) {
        SharedPreferences sharedPreferences =
                application.getSharedPreferences("local_data",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString(macAddr, meshName);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getMeshName already sees the new name.
        ed.apply();
    }


    /**
     * Inverse of convertHour: hour 6 maps to 0 degrees and hour 0 to -90. Any hour outside 0..23
     * also gives -90.
     */
    public static int covertAngle(int hour) {
        return hour >= 0 && hour <= 23 ? hour * 15 - 90 : -90;
    }

    /**
     * Bounds are strict and checked from the top, so -30 is "Good", -61 is "Acceptable", -63 is
     * "Poor", and any positive reading is "Unknown".
     */
    public static String signalDescription(int rssi) {
        return rssi > 0 ? "Unknown" : rssi > -30 ? "Excellent" : rssi > -60 ? "Good" : rssi > -63 ? "Acceptable" :
                "Poor";
    }

    /**
     * Bounds are inclusive except the last one, so -50 gives 3, -64 gives 2 and -65 gives 1.
     * Positive values fall into level 5.
     */
    public static int signalLevel(int rssi) {
        return rssi >= -30 ? 5
                : rssi >= -40 ? 4 :
                        rssi >= -50 ? 3 :
                                rssi > -65 ? 2 :
                                        1;
    }

    public static String getConnectedMeshNodeIp(WifiManager wifiManager) throws ConnectedMeshNotFoundException, InvalidIpv4MacFormatException, NoMeshNodeFoundInLanException {
        return getConnectedMeshNode(WifiAdminHelper.getCurrentBSSID(wifiManager)).getIP();
    }

    public static Mesh getConnectedMeshNode(String currentBSSID) throws InvalidIpv4MacFormatException, ConnectedMeshNotFoundException, NoMeshNodeFoundInLanException {
        if (DashboardActivity.meshesList == null || DashboardActivity.meshesList.size() == 0) {
            throw new NoMeshNodeFoundInLanException();
        }
        currentBSSID = normalizedMacFormat(currentBSSID);
        Mesh connectedMesh = null;
        for (Mesh mesh : DashboardActivity.meshesList) {
            // Plain equals against the normalized form, so only nodes whose MAC strings are stored
            // in upper-case colon form can match. The first node matching on either band wins.
            if (mesh.get2GMAC().equals(currentBSSID) || mesh.get5GMAC().equals(currentBSSID)) {
                connectedMesh = mesh;
                break;
            }
        }
        if (connectedMesh == null) {
            throw new ConnectedMeshNotFoundException();
        }

        return connectedMesh;
    }

    /**
     * Accepts 12 bare characters, or 17 with colons, and returns the upper-case colon form:
     * "a0b1c2d3e4f5" becomes "A0:B1:C2:D3:E4:F5". Only the separator positions are checked.
     */
    private static String normalizedMacFormat(String macAddr) throws InvalidIpv4MacFormatException {
        if (macAddr == null || macAddr.length() == 0) {
            throw new InvalidIpv4MacFormatException();
        }
        macAddr = removeQuaMarIfExist(macAddr);
        macAddr = macAddr.trim();
        if (macAddr.length() != 17 && macAddr.length() != 12) {
            throw new InvalidIpv4MacFormatException();
        }
        char[] chars = macAddr.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        if (macAddr.length() == 12 && !macAddr.contains(":")) {
            for (int i = 0; i < 12; i++) {
                stringBuilder.append(chars[i]);
                if (i % 2 == 1 && i < 11) {
                    stringBuilder.append(":");
                }
            }
            macAddr = stringBuilder.toString();
        } else if (macAddr.length() == 17 && macAddr.contains(":")) {
            for (int i = 0; i < 17; i++) {
                if (i % 3 == 2 && chars[i] != ':') {
                    throw new InvalidIpv4MacFormatException();
                }
            }
        } else {
            // A 12-character string containing a colon, or a 17-character one without any colon,
            // ends up as an empty string rather than an exception.
            macAddr = "";
        }
        macAddr = macAddr.toUpperCase();
        return macAddr;
    }

    public static String removeQuaMarIfExist(String string) {
        if (string == null || string.length() == 0)
            return "";
        if (string.contains("\""))
            return string.replace("\"", "");
        return string;
    }

}
