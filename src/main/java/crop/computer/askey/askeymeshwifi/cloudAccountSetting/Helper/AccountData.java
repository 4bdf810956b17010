/*
 * Holds an account's Wi‑Fi, mesh and device settings and moves them between three forms: a JSON
 * attribute string, in-memory fields, and local SharedPreferences entries. The constructor parses
 * a JSON string into the fields, attrData turns the fields back into JSON, and the setNoChanged
 * methods fill fields from values saved earlier on the device. saveDataInLocal writes a parsed
 * object's fields under the same keys the setNoChanged methods read. It also writes per-MAC lookup
 * entries for room names and for device names and types. Fields stay null until set, and null
 * fields are left out of both the JSON and the saved data.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountData {
    private static final String TAG = "LOG_TAG_" + AccountData.class.getSimpleName();
    /**
     * All fields start null. A null value, or a null member of an SSID and key pair, means that
     * setting is absent, and attrData and saveDataInLocal use this to decide what to write.
     */
    private String defaultSsid, defaultWiFiKey, currentSsid, currentWiFiKey, status;
    private JSONArray meshInfo, deviceInfo;
    /**
     * JSON keys shared by parseData and attrData, so a string produced by attrData parses back
     * into the same fields; STATUS is also the SharedPreferences key under which saveDataInLocal
     * stores the status.
     */
    private final String DEFAULT_SSID = "default_ssid", DEFAULT_WIFI_KEY = "default_wifi_key", CURRENT_SSID = "current_ssid",
            CURRENT_WIFI_KEY = "current_wifi_key", STATUS = "status", MESH_INFOS = "meshInfos", DEVICE_LIST = "deviceInfos";

    public AccountData(){
    }

    public AccountData(String attr){
        // The literal "default" stands for an account with no stored settings, so every field
        // stays null; any other value is parsed as a JSON object.
        if(!attr.equals("default"))
            parseData(attr);
    }

    private void parseData(String attr){
        try {
            JSONObject attrObject = new JSONObject(attr);
            // optString with a null fallback returns null when the key is absent, so each value is
            // copied only if present, and fields for missing keys keep their previous value.
            if(attrObject.optString(STATUS, null) != null)
                status = attrObject.getString(STATUS);

            // The SSID and its key are taken as a pair: if either is missing, neither field is
            // set.
            if(attrObject.optString(DEFAULT_SSID, null) != null && attrObject.optString(DEFAULT_WIFI_KEY, null) != null){
                defaultSsid = attrObject.getString(DEFAULT_SSID);
                defaultWiFiKey = attrObject.getString(DEFAULT_WIFI_KEY);
            }
            if(attrObject.optString(CURRENT_SSID, null) != null && attrObject.optString(CURRENT_WIFI_KEY, null) != null){
                currentSsid = attrObject.getString(CURRENT_SSID);
                currentWiFiKey = attrObject.getString(CURRENT_WIFI_KEY);
            }

            if(attrObject.optJSONArray(MESH_INFOS) != null )
                meshInfo = attrObject.getJSONArray(MESH_INFOS);

            if(attrObject.optJSONArray(DEVICE_LIST) != null )
                deviceInfo = attrObject.getJSONArray(DEVICE_LIST);

        } catch (JSONException e) {
            // A malformed string stops parsing at the failing step; fields assigned before it keep
            // their new values and the rest are unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Builds one object per device with the keys deviceMac, deviceName and deviceType, the same
     * keys saveDeviceNameAndType reads back. A null or empty list yields an empty array rather
     * than null, so attrData still writes the deviceInfos key.
     */
    private JSONArray saveDeviceListToJsonArray(List<Device> deviceList){
        JSONArray array = new JSONArray();
        if(deviceList != null && deviceList.size() != 0){
            for(Device device : deviceList){
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceMac",device.getMac());
                    object.put("deviceName", device.getName());
                    object.put("deviceType", device.getType());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The object is appended even if a put failed, carrying whatever keys were set
                // before the failure.
                array.put(object);
            }
        }
        return array;
    }

    public String attrData(){
        JSONObject attrObject = new JSONObject();

        try {
            // Android's JSONObject.put removes the key when the value is null, so a null status is
            // omitted from the output.
            attrObject.put(STATUS, status);
            if(defaultSsid != null && defaultWiFiKey != null){
                attrObject.put(DEFAULT_SSID, defaultSsid);
                attrObject.put(DEFAULT_WIFI_KEY, defaultWiFiKey);
            }

            if(currentSsid != null && currentWiFiKey != null){
                attrObject.put(CURRENT_SSID,currentSsid);
                attrObject.put(CURRENT_WIFI_KEY,currentWiFiKey);
            }

            if(meshInfo != null){
                attrObject.put(MESH_INFOS, meshInfo);
            }

            if(deviceInfo != null){
                attrObject.put(DEVICE_LIST,deviceInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Yields "{}" when every field is null.
        return attrObject.toString();
    }

    public static String getUserUUID(Application application){
        // Reads from the local_data preference file; an empty string comes back when no UUID has
        // been saved.
        SharedPreferences preferences =  application.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        return preferences.getString("account_uuid", "");
    }

    public void setNoChangedStatusFinish(){
        status = "finish";
    }

    public void setNoChangedMeshRoomData(Application application){
        // Leaves meshInfo untouched when nothing is saved under Mac_Name_Pair_Key, the key
        // saveDataInLocal writes the mesh array to; an unparseable saved value also leaves it
        // unchanged.
        if(SharedPreferencesData.getLocalKeyData(application, "Mac_Name_Pair_Key") == null) return;

        String jsonStr = SharedPreferencesData.getLocalKeyData(application, "Mac_Name_Pair_Key");
        try {
            meshInfo = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNoChangedDeviceListData(Application application){
        // Same pattern as the mesh data, using the device array that saveDataInLocal stores under
        // Connected_device_list.
        if(SharedPreferencesData.getLocalKeyData(application, "Connected_device_list") == null) return;

        String jsonStr = SharedPreferencesData.getLocalKeyData(application, "Connected_device_list");
        try {
            deviceInfo = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stored as "ssid,key"
    public void setNoChangedDefaultWiFiData(Application application){
        if(SharedPreferencesData.getLocalKeyData(application, "Default_SSID_Password_KEY") == null) return;

            String passStr = SharedPreferencesData.getLocalKeyData(application, "Default_SSID_Password_KEY");
            // The first comma-separated part becomes the SSID and the second the key, e.g.
            // "Home,abc123" gives Home and abc123.
            defaultSsid = (passStr.split(","))[0];
            defaultWiFiKey  = (passStr.split(","))[1];
    }

    public void setNoChangedNewWiFiData(Application application){
        // Only the presence of New_SSID_Password_Key is checked here; the values come from the
        // getCurrentSSID and getCurrentWiFiKey helpers.
        if(SharedPreferencesData.getLocalKeyData(application, "New_SSID_Password_Key") == null) return;

        currentSsid = SharedPreferencesData.getCurrentSSID(application);
        currentWiFiKey  = SharedPreferencesData.getCurrentWiFiKey(application);
    }

    public String getDefaultSsid() {
        return defaultSsid;
    }

    public void setDefaultSsid(String defaultSsid) {
        this.defaultSsid = defaultSsid;
    }

    public String getDefaultWiFiKey() {
        return defaultWiFiKey;
    }

    public void setDefaultWiFiKey(String defaultWiFiKey) {
        this.defaultWiFiKey = defaultWiFiKey;
    }

    public String getCurrentSsid() {
        return currentSsid;
    }

    public void setCurrentSsid(String currentSsid) {
        this.currentSsid = currentSsid;
    }

    public String getCurrentWiFiKey() {
        return currentWiFiKey;
    }

    public void setCurrentWiFiKey(String currentWiFiKey) {
        this.currentWiFiKey = currentWiFiKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JSONArray getMeshInfo() {
        return meshInfo;
    }

    public void setMeshInfo(JSONArray meshInfo) {
        this.meshInfo = meshInfo;
    }

    public JSONArray getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Unlike the other setters this takes device objects and converts them, so a null list stores
     * an empty array rather than null.
     */
    public void setDeviceInfo(List<Device> deviceList) {
        this.deviceInfo = saveDeviceListToJsonArray(deviceList);
    }

    /**
     * Writes the fields of attrData, not of this instance, and skips any that are null. Each JSON
     * array is saved whole under the key its setNoChanged reader uses, then expanded into per-MAC
     * entries.
     */
    public void saveDataInLocal(Application application, AccountData attrData){
        if(attrData.getStatus() != null){
            SharedPreferencesData.saveKeyAndData(application, STATUS, attrData.getStatus());
        }

        if(attrData.getDefaultSsid() != null && attrData.getDefaultWiFiKey() != null){
            // Joined as "ssid,key", the form setNoChangedDefaultWiFiData splits apart.
            SharedPreferencesData.saveKeyAndData(application, "Default_SSID_Password_KEY", (attrData.getDefaultSsid()+","+attrData.getDefaultWiFiKey()));
        }

        if(attrData.getCurrentSsid() != null && attrData.getCurrentWiFiKey() != null){
            SharedPreferencesData.saveKeyAndData(application, "New_SSID_Password_Key", (attrData.getCurrentSsid()+","+attrData.getCurrentWiFiKey()));
        }

        if(attrData.getMeshInfo() != null){
            SharedPreferencesData.saveKeyAndData(application, "Mac_Name_Pair_Key", (attrData.getMeshInfo()).toString());
            saveMacRoomPair(application, attrData.getMeshInfo());
        }

        if(attrData.getDeviceInfo() != null){
            SharedPreferencesData.saveKeyAndData(application, "Connected_device_list",(attrData.getDeviceInfo()).toString());
            saveDeviceNameAndType(application, attrData.getDeviceInfo());
        }
    }

    // Maps each MAC of a mesh node to its room name
    private void saveMacRoomPair(Application application, JSONArray meshInfoList){
        // For an entry whose room is "Kitchen", its meshLanMac, mesh2GMac and mesh5GMac values
        // each become a key whose value is "Kitchen". An entry missing any of these keys throws,
        // which ends the loop with earlier entries already saved.
        try {
            int index = 0;
            while (index < meshInfoList.length()){
                JSONObject jsonObject = meshInfoList.getJSONObject(index);
                String lanMac = jsonObject.getString("meshLanMac");
                String meshWAN2G = jsonObject.getString("mesh2GMac");
                String meshWAN5G = jsonObject.getString("mesh5GMac");
                String roomName = jsonObject.getString("room");
                SharedPreferencesData.saveKeyAndData(application, lanMac, roomName);
                SharedPreferencesData.saveKeyAndData(application, meshWAN2G, roomName);
                SharedPreferencesData.saveKeyAndData(application, meshWAN5G, roomName);
                index ++;
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Stores each device's name and type in the separate device_shared_preference file, keyed by
     * MAC plus a suffix: MAC "AA:BB" gives "AA:BBdevice_name_key" and "AA:BBdevice_type_key".
     * deviceType must be an integer, as saveDeviceListToJsonArray writes it; a bad entry ends the
     * loop.
     */
    private void saveDeviceNameAndType(Application application, JSONArray deviceAccountList){
        try{
             int index = 0;
            while(index < deviceAccountList.length()){
                JSONObject jsonObject = deviceAccountList.getJSONObject(index);
                String deviceMac = jsonObject.getString("deviceMac");
                String deviceName = jsonObject.getString("deviceName");
                int deviceType = jsonObject.getInt("deviceType");
                SharedPreferences sharedPreferences = application.getSharedPreferences("device_shared_preference", Context.MODE_PRIVATE);
                // apply writes asynchronously, one edit per device.
                sharedPreferences.edit().putString(deviceMac+"device_name_key", deviceName)
                        .putInt(deviceMac+"device_type_key",deviceType).apply();
                index ++;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
