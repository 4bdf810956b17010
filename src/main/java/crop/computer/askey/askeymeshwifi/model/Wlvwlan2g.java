/*
 * Parses a 2.4 GHz wireless LAN reply once and returns string values from its "wlvwlan2g" object.
 * The constants are keys for get, grouped per SSID slot 1 to 3, with schedule keys for each slot.
 */
package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Wlvwlan2g {
    public static final String WLVWLAN2G = "wlvwlan2g";
    public static final String SSID1 = "ssid1";
    public static final String ENCRYPT1 = "encrypt1";
    public static final String RATE1 = "rate1";
    public static final String PWD1 = "pwd1";
    public static final String HIDESSID1 = "hidessid1";
    public static final String SSID1ON = "ssid1on";

    public static final String SSID2 = "ssid2";
    public static final String ENCRYPT2 = "encrypt2";
    public static final String RATE2 = "rate1";
    public static final String HIDESSID2 = "hidessid2";
    public static final String SSID2ON = "ssid2on";

    public static final String SSID3 = "ssid3";
    public static final String ENCRYPT3 = "encrypt3";
    public static final String RATE3 = "rate1";
    public static final String HIDESSID3 = "hidessid3";
    public static final String SSID3ON = "ssid3on";


    public static final String VAP1SKD = "vap1schedule";
    public static final String VAP1SKDENABLE = "vap1scheduleEnable";


    public static final String VAP2SKD = "vap2schedule";
    public static final String VAP2SKDENABLE = "vap2scheduleEnable";

    public static final String VAP3SKD = "vap3schedule";
    public static final String VAP3SKDENABLE = "vap3scheduleEnable";
    public static final String APWLANAPSTAENABLE = "APwlanapstaenable";
    public static final String TAG = "WLVWLAN2G_TAG";

    /**
     * The root object is set once in the constructor and never replaced.
     */
    private JSONObject jsonObject;

    /**
     * Parsing happens only here, so malformed JSON throws JSONException from the constructor.
     */
    public Wlvwlan2g(String jsonString) throws JSONException {
        jsonObject = new JSONObject(jsonString);
    }

    /**
     * 透過json key讀取資料。
     * @param key
     * @return 取回字串
     * @throws JSONException
     */
    public String get(String key) throws JSONException{
        // Unlike SysInfo.get, nothing is caught: a missing "wlvwlan2g" object or key throws
        // JSONException to the caller. The nested object is also looked up again on each call.
        return jsonObject.getJSONObject(WLVWLAN2G).getString(key);
    }
}
