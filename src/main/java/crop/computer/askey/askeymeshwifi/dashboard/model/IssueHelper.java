/*
 * Classifies a device's signal into an issue type and supplies fixed English text for each type.
 * identifyIssue returns POOR_WIFI_SIGNAL when RSSI is below SIGNAL_ACCEPTABLE (-63 dBm): -64 is
 * poor, -63 is not. identifyIssueByDevice wraps a Device in an Issue stamped with the current
 * local time, using the issue type the Device itself reports.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class IssueHelper {

    public static final int NO_ISSUE = 0;
    public static final int POOR_WIFI_SIGNAL = 1;

    /**
     * Only POOR_WIFI_SIGNAL has entries, so lookups for any other type give null.
     */
    public static final HashMap<Integer, String> interpretationMap = new HashMap<>();
    public static final HashMap<Integer, String> whatToDoMap = new HashMap<>();

    static {
        interpretationMap.put(POOR_WIFI_SIGNAL, "Your device accepted poor quality of WiFi signal.");
        whatToDoMap.put(POOR_WIFI_SIGNAL, "You can move your device closer to the mesh the device connected to.");
    }

    public static String getInterpretation(int issueType) {
        return interpretationMap.get(issueType);
    }

    public static String getWhatToDo(int issueType) {
        return whatToDoMap.get(issueType);
    }

    public static int identifyIssue(Device device) {
        int issueType = NO_ISSUE;

        if (device.getRssi() < WifiSignalHelper.SIGNAL_ACCEPTABLE) {
            issueType = POOR_WIFI_SIGNAL;
        }

        return issueType;
    }

    public static Issue identifyIssueByDevice(Device device) {
        Date now = new Date();
        // The pattern puts the date and the time on two separate lines.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.US);

        return new Issue(device, formatter.format(now));
    }

    public static String getIssueName(int issueType) {
        String issueName = "";

        if (issueType == POOR_WIFI_SIGNAL) {
            issueName = "Poor WiFi Signal";
        }

        return issueName;
    }

}
