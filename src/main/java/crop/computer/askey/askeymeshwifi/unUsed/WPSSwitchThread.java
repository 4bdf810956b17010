/*
 * Runs two CGI requests in order on its own thread, each with a 5000 ms timeout; the second, which
 * sends "service=APwlancfg", runs only when the first reply's status is "ok". The last status read
 * decides which of the two messages is sent, and neither message carries data.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.NvSet;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import org.json.JSONException;

/**
 * Sets WPS on or off on the main mesh node, then restarts its wireless config. It reports
 * RESET_WPS_STATE_SUCCESS or RESET_WPS_STATE_FAIL to the handler when done.
 */
public class WPSSwitchThread extends Thread {

    private static final String TAG = WPSSwitchThread.class.getSimpleName();

    private final Handler handler;
    private final String mainMeshIp;
    private final boolean isWPSOn;

    public WPSSwitchThread(Handler handler, String mainMeshIp, boolean isWPSOn){
        this.handler = handler;
        this.mainMeshIp = mainMeshIp;
        this.isWPSOn = isWPSOn;
    }

    @Override
    public void run() {
        // Starts empty so that a first reply that cannot be parsed leaves a status other than "ok"
        // and skips the second request.
        String status = "";
        String response = AdvancedCgiCmd.execute(mainMeshIp, AdvancedCgiCmd.setWPSEnable(isWPSOn), 5000);
        try {
            status = NvSet.getNvsetStatus(response);
        } catch (JSONException e) {
            // Do nothing
        }

        if (status.equals("ok")) {
            response = AdvancedCgiCmd.execute(mainMeshIp, AdvancedCgiCmd.setCmd("service=APwlancfg", "service=APwlancfg"), 5000);
            try {
                status = NvSet.getNvsetStatus(response);
                if (status.equals("ok")) {
                    LOG.i(TAG, "AP_WLAN_CONFIG_SUCCESS");
                } else {
                    LOG.i(TAG, "AP_WLAN_CONFIG_FAILURE");
                }
            } catch (JSONException e) {
                // Overwritten so a parse failure here cannot leave the first request's "ok" in
                // place.
                status = "invalid_format";
                LOG.i(TAG, "AP_WLAN_CONFIG_FAILURE");
            }
        }

        // Holds the second request's status when it ran, otherwise the first one's.
        if (status.equals("ok")) {
            LOG.i(TAG, "RESET_WPS_STATE_SUCCESS");
            MessageHandler.sendMessage(handler, MessageHandler.RESET_WPS_STATE_SUCCESS, null);
        } else {
            LOG.i(TAG, "RESET_WPS_STATE_FAILURE");
            MessageHandler.sendMessage(handler, MessageHandler.RESET_WPS_STATE_FAIL, null);
        }
    }
}
