/*
 * Reads the top-level "APwlanap2GWscEnable" integer from JSON text and reports whether it equals
 * 1; null text counts as disabled.
 */
package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Wsc2GEnable {
    public static final String TAG = "Wsc2GEnable";

    public static boolean isEnabled(String json) throws JSONException {
        if (json == null) return false;

        int result = new JSONObject(json).getInt("APwlanap2GWscEnable");
        return (result == 1) ? true : false;
    }
}
