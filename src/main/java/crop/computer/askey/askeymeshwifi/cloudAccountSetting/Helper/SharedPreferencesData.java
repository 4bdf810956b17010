/*
 * Wraps the app's private SharedPreferences files: a "local_data" store read and written by key
 * for account and Wi-Fi data, plus helpers that wipe several preference files at logout. Wi-Fi
 * name and key are stored together as one string split at its last comma, and the getters split it
 * back, returning "" when the key is absent. Mesh node MAC addresses are read from a JSON array
 * stored under MAC_ROOMNAME_PAIR_KEY. All methods are static and take the Application or Activity
 * whose preferences they use.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesData {
    private static final String TAG = "LOG_TAG_" + SharedPreferencesData.class.getSimpleName();

    public static final String LOCAL_KEY = "local_data";
    public static final String ACCOUNT_UUID_KEY = "account_uuid";
    public static final String ACCOUNT_PASSWORD_KEY = "account_password";
    public static final String ACCOUNT_EMAIL_KEY = "account_email";
    public static final String STATUS_KEY = "status";
    public static final String FIRST_LAUNCH_KEY = "first_launch";

    public static final String DEFAULT_SSID_KEY = "Default_SSID_KEY";
    public static final String DEFAULT_SSID_PASSWORD_KEY = "Default_SSID_Password_KEY";

    public static final String NEW_SSID_PASSWORD_KEY = "New_SSID_Password_Key";

    public static final String CONNECTED_DEVICE_LIST_KEY = "Connected_device_list";
    public static final String MAC_ROOMNAME_PAIR_KEY = "Mac_Name_Pair_Key";
    public static final String LOG_IN_KEY = "log_in";

    /**
     * Clears four separate preference files in turn; only the local store is written again
     * afterwards, so after logout FIRST_LAUNCH_KEY is present and false rather than missing.
     */
    public static void logoutCleanLocalData(Application application) {
        cleanAllLocalKeySpfs(application);
        cleanAllDeviceSpfs(application);
        cleanSpeedTestSpfs(application);
        cleanCardOrderSpfs(application);
    }

    private static void cleanAllLocalKeySpfs(Application application) {
        SharedPreferences spf = application.getSharedPreferences(LOCAL_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.commit();
        // The flag is written after the clear has been committed, so it survives the clear;
        // writing it before the clear would lose it.
        application.getSharedPreferences(LOCAL_KEY, Context.MODE_PRIVATE).edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
    }

    private static void cleanAllDeviceSpfs(Application application) {
        SharedPreferences spf = application.getSharedPreferences("device_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.commit();
    }

    private static void cleanSpeedTestSpfs(Application application) {
        SharedPreferences speedTestSpfs = application.getSharedPreferences("spped_test_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor speedTestEditor = speedTestSpfs.edit();
        speedTestEditor.clear();
        speedTestEditor.commit();
    }

    private static void cleanCardOrderSpfs(Application application) {
        SharedPreferences spf = application.getSharedPreferences("pref_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Uses commit, which writes before returning, so a getLocalKeyData call right after sees the
     * new value.
     */
    public static void saveKeyAndData(Application application, String key, String data) {
        application.getSharedPreferences(LOCAL_KEY, Context.MODE_PRIVATE).edit().putString(key, data).commit();
    }

    /**
     * Returns null when the key was never saved; every getter below tests for that null before
     * parsing.
     */
    public static String getLocalKeyData(Application application, String key) {
        return application.getSharedPreferences(LOCAL_KEY, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The value under NEW_SSID_PASSWORD_KEY is a "name,key" pair; for "Home,Net,abc12345" this
     * returns "Home,Net", because the split uses the last comma.
     */
    public static String getCurrentSSID(Application application) {
        if (getLocalKeyData(application, NEW_SSID_PASSWORD_KEY) != null) {
            return getMsgSplitSSID(getLocalKeyData(application, NEW_SSID_PASSWORD_KEY));
        }
        return "";
    }

    public static String getCurrentWiFiKey(Application application) {
        if (getLocalKeyData(application, NEW_SSID_PASSWORD_KEY) != null) {
            return getMsgSplitWifiKey(getLocalKeyData(application, NEW_SSID_PASSWORD_KEY));
        }
        return "";
    }

    public static String getDefaultSSID(Application application) {
        if (getLocalKeyData(application, DEFAULT_SSID_PASSWORD_KEY) != null) {
            return getMsgSplitSSID(getLocalKeyData(application, DEFAULT_SSID_PASSWORD_KEY));
        }
        return "";
    }

    /**
     * DEFAULT_SSID_KEY holds a bare name, not a pair, so it is returned without splitting.
     */
    public static String getConnectedSSID(Application application) {
        if (getLocalKeyData(application, DEFAULT_SSID_KEY) != null) {
            return getLocalKeyData(application, DEFAULT_SSID_KEY);
        }
        return "";
    }

    public static String getDefaultWiFiKey(Application application) {
        if (getLocalKeyData(application, DEFAULT_SSID_PASSWORD_KEY) != null) {
            return getMsgSplitWifiKey(getLocalKeyData(application, DEFAULT_SSID_PASSWORD_KEY));
        }
        return "";
    }

    /**
     * Expects at least one comma: with none, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String getMsgSplitSSID(String msg) {
        return msg.substring(0, msg.lastIndexOf(","));
    }

    /**
     * Everything after the last comma, so "Home,Net,abc12345" gives "abc12345"; with no comma, -1
     * + 1 is 0 and the whole string is returned.
     */
    private static String getMsgSplitWifiKey(String msg) {
        return msg.substring(msg.lastIndexOf(",") + 1);
    }

    /**
     * Builds one BroadcastMeshInfo per array element and sets only its MAC, taken from each
     * element's "meshLanMac" field. Returns an empty list when nothing is stored.
     */
    public static List<BroadcastMeshInfo> existedMeshMac(Activity activity){
        List<BroadcastMeshInfo> queryMeshList = new ArrayList<>();
        if (SharedPreferencesData.getLocalKeyData(activity.getApplication(), MAC_ROOMNAME_PAIR_KEY) != null) {
            String macRoomPairs = SharedPreferencesData.getLocalKeyData(activity.getApplication(), MAC_ROOMNAME_PAIR_KEY);
            JSONArray macRoomPairArray = null;
            try {
                macRoomPairArray = new JSONArray(macRoomPairs);
                for (int j = 0; j < macRoomPairArray.length(); j++) {
                    BroadcastMeshInfo oneMeshInfo = new BroadcastMeshInfo();
                    oneMeshInfo.setMac(macRoomPairArray.getJSONObject(j).getString("meshLanMac"));
                    queryMeshList.add(oneMeshInfo);

                }
            } catch (JSONException e) {
                // The error is only printed, so a parse error part way through returns the entries
                // read before it, and an unparseable value returns an empty list.
                e.printStackTrace();
            }

        }

        return queryMeshList;
    }
}
