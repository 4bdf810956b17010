/*
 * Wraps a JSON response text and reads string values from its nested "wlvwlan5g" object by key.
 * The constructor parses the text once and keeps the tree. Each get call then looks up the nested
 * object again. A missing section or key is logged and returns null instead of throwing, and an
 * instance built from null text returns null for every key.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class Wlvwlan5g {
    public static final String TAG = "WLVWLAN2G_TAG";

    /**
     * Name of the nested object that every lookup in get goes through.
     */
    private static final String WLVWLAN5G = "wlvwlan5g";
    private static final String APWLANAPSTAENABLE = "APwlanapstaenable";

    private static final String ENCRYPT1 = "encrypt1";
    private static final String ENCRYPT2 = "encrypt2";
    private static final String ENCRYPT3 = "encrypt3";

    private static final String RATE1 = "rate1";
    private static final String RATE2 = "rate1";
    private static final String RATE3 = "rate1";

    private static final String PWD1 = "pwd1";

    private static final String SSID1ON = "ssid1on";
    private static final String SSID2ON = "ssid2on";
    private static final String SSID3ON = "ssid3on";

    private static final String HIDESSID1 = "hidessid1";
    private static final String HIDESSID2 = "hidessid2";
    private static final String HIDESSID3 = "hidessid3";

    private static final String VAP1SKDENABLE = "vap1scheduleEnable";
    private static final String VAP2SKDENABLE = "vap2scheduleEnable";
    private static final String VAP3SKDENABLE = "vap3scheduleEnable";

    private static final String VAP1SKD = "vap1schedule";
    private static final String VAP2SKD = "vap2schedule";
    private static final String VAP3SKD = "vap3schedule";

    /**
     * Parsed response, or null when the constructor received null; get checks this first.
     */
    private JSONObject jsonObject;

    /**
     * Malformed non-null text throws JSONException here, at construction, rather than later in
     * get.
     */
    public Wlvwlan5g(String processedEntity) throws JSONException {
        if (processedEntity != null)
        jsonObject = new JSONObject(processedEntity);
        else jsonObject = null;
    }

    public String get(String key) {
        if (jsonObject == null) return null;

        String value = null;
        try {
            // A missing "wlvwlan5g" object and a missing key both land in the catch below, leaving
            // value null.
            value = jsonObject.getJSONObject(WLVWLAN5G).getString(key);
        } catch (JSONException e) {
            LOG.d(TAG,"invalid key" + e);
        }

        return value;
    }


}
