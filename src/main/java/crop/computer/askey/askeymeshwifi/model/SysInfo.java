/*
 * Wraps a system-info JSON reply and serves single string values from its "sysinfo" object by key.
 * The constants name keys that callers can pass to get. Parsing happens once in the constructor,
 * and each get call looks the key up again in the stored object.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class SysInfo {
    public static final String SYSINFO = "sysinfo";
    public static final String SYSINFOLOG = "SYS_INFO_LOG";


    public static final String NBNS_HOSTNAME = "nbns_hostname";
    public static final String NBNS_HOSTNAME5G = "nbns_hostname5g";
    public static final String UDHCPC_MASK = "udhcpc_mask";
    public static final String UDHCPC_GW = "udhcpc_gw";
    public static final String LANMAC = "lanmac";
    public static final String LANIP = "lanip";
    public static final String MODEL = "model";
    public static final String SERIALNO = "serialno";
    public static final String MAC2G = "mac2G";
    public static final String MAC5G = "mac5G";
    public static final String UPTIME = "uptime";
    public static final String DATE_INFO = "date_info";
    public static final String WLANAP2GSSID1 = "wlanap2Gssid1";
    static final String WLANAP2GENCRYPTION1 = "wlanap2Gencryption1";
    static final String WLANAP2GCHANNEL = "wlanap2Gchannel";
    public static final String WLANAP2GPASSPHRASE1 = "wlanap2Gpassphrase1";

    static final String FW_VERSION = "fw_version";
    static final String SYS_MODE = "sys_mode";
    static final String UDHCPC = "udhcpc";
    static final String WLANAP2GCRYPTO1 = "wlanap2Gcrypto1";
    static final String WLANAP5GSSID1 = "wlanap5Gssid1";
    static final String WLANAP5GENCRYPTION1 = "wlanap5Gencryption1";
    static final String WLANAP5GCHANNEL = "wlanap5Gchannel";
    static final String WLANAP5GPASSPHRASE1 = "wlanap5Gpassphrase1";
    static final String WLANAP5GCRYPTO1 = "wlanap5Gcrypto1";
    private JSONObject jsonObject;

    /**
     * 讀取json字串與其資訊。
     * @param json
     * @throws JSONException
     */
    public SysInfo(String json) throws JSONException {
        //get JSON object
        if(json != null) {
            // Malformed JSON throws here. A null string is accepted and only makes get return
            // null.
            jsonObject = new JSONObject(json);
        } else {
            jsonObject = null;
        }
    }

    /**
     * 藉由輸入json key，取得內部的字串或物件
     * @param key 輸入sysinfo與裝置景況的字串key
     * @return 取得的字串
     */
    public String get(String key) {
        // There are three outcomes: null when no JSON was given, "" after logging when the
        // "sysinfo" object or the key is missing, and otherwise the value. Callers therefore
        // cannot tell a missing key from an empty value.
        if (jsonObject == null) return null;
        try {
            // The "sysinfo" object is fetched again on every call; only the parsed root is kept
            // between calls.
            return jsonObject.getJSONObject(SysInfo.SYSINFO).getString(key);
        } catch (JSONException e) {
            LOG.d(SYSINFOLOG,"invalid key"+e);
            return "";
        }
    }
}
