/*
 * Parses the same macfilter JSON as ParentalControlThread, but synchronously and strictly: a rule
 * without a ";" throws JSONException instead of being skipped. A caller therefore gets every rule
 * or none.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlsConfig {
    private static final String MACFILTER = "macfilter";
    private static final String COUNTROL_NUM = "num";
    private static final String MACFILTERRULE = "macfilterRule";

    private JSONObject parentControalInfoObj;
    private List<Device> ruleDeviceList;

    /**
     * The text is parsed at once, so malformed JSON fails in the constructor rather than in
     * getFilteredDeviceList.
     */
    public ParentalControlsConfig(String jsonString) throws JSONException {
        parentControalInfoObj = new JSONObject(jsonString);
        ruleDeviceList = new ArrayList<>();
    }

    /**
     * Each call appends to the same list, so calling it twice on one instance lists every device
     * twice.
     */
    public List<Device> getFilteredDeviceList() throws JSONException {
        JSONObject macFilterObject = parentControalInfoObj.getJSONObject(MACFILTER);
        parseMacFilterRule(macFilterObject);
        return ruleDeviceList;
    }

    public void parseMacFilterRule(JSONObject macFilterObject) throws JSONException {
        int controlNum = macFilterObject.getInt(COUNTROL_NUM);
        // A "num" of 0 or below leaves the list empty.
        if (controlNum != 0) {
            for (int i = 0; i < controlNum; i++) {
                String rule = macFilterObject.getString(MACFILTERRULE + i);
                String[] ruleTemp = rule.split(";");
                if (ruleTemp.length > 1) {
                    String mac = ruleTemp[0].toUpperCase();
                    Device device = new Device(mac, rule);
                    ruleDeviceList.add(device);
                } else {
                    throw new JSONException("Invalid Mac Filter Rule Exception");
                }
            }
        }
    }
}
